/*
 * Reports analytics to the shared Countly instance unless the network client has a SOCKS proxy.
 * Construction checks for the proxy first, then configures Countly with a persistent random device
 * ID, grants consent to one feature group and denies it to another, and only then marks analytics
 * as enabled. Every event call merges the common metaData map (OS, app version, build variant
 * name) into its segmentation before recording. Tracked events store start times in durationEvents
 * and report the elapsed difference when they stop. isEnabled checks the proxy again on every
 * call.
 */
package com.selrofen.enterprise.analytics

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Build
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.analytics.Analytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.networking.NetworkClient
import com.selrofen.utils.HexUtils
import java.net.Proxy
import java.security.SecureRandom
import java.util.HashMap
import ly.count.android.sdk.Countly
import ly.count.android.sdk.CountlyConfig
import timber.log.Timber

/**
 * Implementation for Countly Analytics
 *
 * @property context Context used to read and store the analytics device ID
 * @property networkClient Reference to the network client to check for proxy changes. If we have a proxy, we should disable analytics
 * @property endpoint Endpoint to use for reporting analytics.
 * @property apiKey API key used for identifying the application to receive analytics
 */
class CountlyAnalytics(
    private val context: Context,
    private val networkClient: NetworkClient,
    endpoint: String,
    apiKey: String
) : Analytics {

    /**
     * The preference key and ID length apply to the stored device ID; the two groups and their
     * feature lists are registered once, during construction.
     */
    companion object {
        private const val PREF_ANALYTICS_ID = "analyticsID"
        private const val ANALYTICS_ID_LENGTH = 48
        private const val ALLOWED_FEATURES_GROUP = "allowedFeatures"
        private const val DISABLED_FEATURES_GROUP = "disabledFeatures"

        private val ALLOWED_FEATURES = arrayOf(
            "sessions",
            "events",
            "views",
            "crashes",
            "star-rating",
            "feedback"
        )

        private val DISABLED_FEATURES = arrayOf(
            "attribution",
            "location",
            "push",
            "users"
        )
    }

    /**
     * Start times keyed by event name; a repeated start for the same name overwrites the earlier
     * time.
     */
    private val durationEvents = HashMap<String, Long>()

    /**
     * Set to true only at the end of init when there is no proxy, and set back to false by
     * setProxy.
     */
    private var enabled = false

    init {
        // With a proxy present, Countly is never initialised and enabled stays false.
        if (proxy != null) {
            Timber.w("Ignoring Countly Analytics because proxy is set")
        } else {
            Timber.i("Initializing Countly Analytics")

            // Init countly
            val application = App.appContext.context as App

            // Throws if the application context is not an App instance.
            val config = CountlyConfig(application, apiKey, endpoint)
            // The ID is read from SharedPreferences, or created there, before init, so Countly
            // uses the same ID across launches.
            config.setDeviceId(getDeviceID())
            config.setLoggingEnabled(false)
            config.setHttpPostForced(true)

            val countly = countly
            setProxy(proxy)
            countly.init(config)

            // Each group has its own try block, so a failure with the allowed group still lets the
            // disabled group be registered and enabled be set.
            try {
                countly.consent().createFeatureGroup(ALLOWED_FEATURES_GROUP, arrayOf(*ALLOWED_FEATURES))
                countly.consent().setConsentFeatureGroup(ALLOWED_FEATURES_GROUP, true)
            } catch (e: Exception) {
                Timber.e(e)
            }

            try {
                countly.consent().createFeatureGroup(DISABLED_FEATURES_GROUP, arrayOf(*DISABLED_FEATURES))
                countly.consent().setConsentFeatureGroup(DISABLED_FEATURES_GROUP, false)
            } catch (e: Exception) {
                Timber.e(e)
            }

            enabled = true
        }
    }

    /**
     * Looked up on each access, so every call goes to Countly's single shared instance.
     */
    private val countly: Countly
        get() = Countly.sharedInstance()

    /**
     * Read on each access, so a proxy added after construction makes isEnabled return false even
     * if setProxy is never called.
     */
    private val proxy: Proxy?
        get() = networkClient.getProxy()?.socksProxy

    override fun isEnabled(): Boolean {
        return enabled && proxy == null
    }

    /**
     * Log an Analytics event
     *
     * @param event
     *          Event name
     * @param metaInfo
     *          Segmentation of information about the event
     */
    override fun logEvent(event: String, metaInfo: HashMap<String, String>?) {
        try {
            // metaData is added first, so any metaInfo key with the same name overrides it; for
            // example, a caller's app_name replaces the variant name.
            val segmentation = HashMap<String, Any>()
            segmentation.putAll(metaData)

            metaInfo?.let {
                segmentation.putAll(it)
            }

            countly.events().recordEvent(event, segmentation, 1)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * This method has no try block, unlike logEvent, so an exception from Countly reaches the
     * caller.
     */
    override fun submitSurvey(surveyID: String, responseID: String, checkedResponses: List<Int>, vararg openResponses: String) {
        val segmentation = HashMap<String, Any>()
        segmentation.putAll(metaData)

        segmentation["widget_id"] = surveyID
        if (checkedResponses.isNotEmpty()) {
            // For responseID "r" and checked choices [2, 5], key answ-r-0 gets "chr-2,chr-5". Open
            // answers fill answ-r-1, answ-r-2 and so on, so index 0 is kept for the checked
            // choices.
            segmentation["answ-$responseID-0"] = checkedResponses.joinToString(",") { "ch$responseID-$it" }
        }
        openResponses.forEachIndexed{ index, response ->
            segmentation["answ-$responseID-${index+1}"] = response
        }

        Timber.i("Logging event segmentation:")
        Timber.i(segmentation.entries.joinToString(",  "))

        // Recorded under Countly's reserved survey event name with a count of 1.
        countly.events().recordEvent("[CLY]_survey", segmentation, 1)
    }

    override fun manualRating(widgetID: String, rating: Int) {
        try {
            // Only the widget ID and rating carry data; the other arguments are fixed values.
            countly.ratings().recordManualRating(widgetID, rating, "", "", false)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun startTrackedEvent(event: String) {
        val startTime = App.appContext.appClock.currentTime
        durationEvents[event] = startTime
    }

    override fun stopTrackedEvent(event: String) {
        val endTime = App.appContext.appClock.currentTime
        val startTime = durationEvents[event]

        if (startTime != null) {
            val duration = (endTime - startTime).toDouble()
            // Recorded with count 1, sum 0.0 and the elapsed time as the duration. For example, a
            // start at 1000 and a stop at 1250 records 250.0.
            countly.events().recordEvent(event, metaData, 1, 0.0, duration)
            durationEvents.remove(event)
        }
    }

    override fun onActivityStart(activity: Activity) {
        try {
            countly.onStart(activity)
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    override fun onActivityStop(activity: Activity) {
        try {
            // Unlike onStart, this call is not passed the activity.
            countly.onStop()
        } catch (e: Exception) {
            Timber.e(e)
        }
    }

    /**
     * Disable Countly if a proxy is set.
     *
     * @param proxy Proxy in use, or null if there is none
     */
    fun setProxy(proxy: Proxy?) {
        // A non-null proxy clears enabled and halts the shared instance; null changes nothing, so
        // this method never re-enables analytics.
        proxy?.let {
            try {
                Timber.i("Disabling Countly because proxy is enabled")
                enabled = false
                countly.halt()
            } catch (e: Exception) {
                Timber.e(e)
            }
        }
    }

    /**
     * A new map is built on every access, so additions to one event's segmentation never carry
     * over to another event.
     */
    private val metaData: Map<String, String>
        /** Get meta data that's relevant for all events */
        get() {
            val metaData: MutableMap<String, String> = HashMap()
            metaData["os"] = "Android " + Build.VERSION.RELEASE
            metaData["app_version"] = "6.46.7"

            // Alpha is checked first, so it wins if both variant checks are true.
            val appName = when {
                BuildUtils.isAlphaVariant() -> "SelrofenProAlpha"
                BuildUtils.isBetaVariant() -> "SelrofenProBeta"
                else -> "SelrofenPro"
            }

            metaData["app_name"] = appName

            return metaData
        }

    /**
     * Get a persistent device ID for use in analytics, generating a random one and storing it in
     * SharedPreferences if none is stored yet.
     *
     * @return Device ID stored in SharedPreferences
     */
    @SuppressLint("ApplySharedPref")
    private fun getDeviceID() : String? {
        val sharedPreferences = SharedPreferencesHelper.getDefaultSharedPreferences(context)
        var deviceId = sharedPreferences.getString(PREF_ANALYTICS_ID, null)
        // A blank stored value counts as missing and is replaced.
        if (deviceId.isNullOrBlank()) {
            val entropy = ByteArray(ANALYTICS_ID_LENGTH)
            // Uses the strongest SecureRandom algorithm the platform offers.
            val rng = SecureRandom.getInstanceStrong()
            rng.nextBytes(entropy)
            deviceId = HexUtils.toHexString(entropy)
            // commit writes to storage synchronously, so the ID is saved before Countly is
            // initialised with it.
            sharedPreferences.edit().putString(PREF_ANALYTICS_ID, deviceId)
                .commit()
            Timber.d("Generated new analytics ID: $deviceId")
        }

        return deviceId
    }
}
