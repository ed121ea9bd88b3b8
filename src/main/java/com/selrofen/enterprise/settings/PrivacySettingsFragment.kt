/*
 * Builds the privacy and safety settings screen from R.xml.settings and wires each preference to
 * session settings, SelrofenCore, the conversation cache or an activity recreate.
 * onCreatePreferences must run first: it captures the active session and inflates the preferences
 * that the lazy fields look up. onStart then syncs visibility, enabled and checked state from
 * SelrofenConfig and the session. The fragment is passed to App.subscribe in onStart and
 * App.unsubscribe in onStop, bracketing the two @Subscribe handlers that re-run most of those
 * refreshes when config or compliance-bot state changes.
 */
package com.selrofen.enterprise.settings

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenSettings
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.canUseBiometricPrompt
import com.selrofen.enterprise.util.helpers.PermissionManager
import com.selrofen.enterprise.util.runOnUiThread
import com.selrofen.session.Session
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber
import java.util.concurrent.TimeUnit

class PrivacySettingsFragment : BaseSettingsFragment() {

    /**
     * Resolved on first use, so the repository is read from App.appContext only when a listener
     * touches it.
     */
    private val convoRepository: ConvoRepository by lazy { App.appContext.convoRepository }

    /**
     * Set only when onCreatePreferences finds an active session; onStart checks isInitialized
     * before running any refresh that reads it.
     */
    private lateinit var session: Session

    /**
     * Each lookup runs on first access and throws through !! if the key is absent, so these fields
     * must only be read after setPreferencesFromResource has run.
     */
    private val dataRetentionPref: Preference by lazy { findPreference<Preference>(getString(R.string.pref_key_data_compliance))!! }
    private val unlockMessagesPref: SwitchPreference by lazy { findPreference<SwitchPreference>(getString(R.string.pref_key_unlock_messages))!! }
    private val authenticationPref: SwitchPreference by lazy { findPreference<SwitchPreference>(getString(R.string.pref_key_authentication))!! }
    private val fingerprintPref: SwitchPreference by lazy { findPreference<SwitchPreference>(getString(R.string.pref_key_authentication_fingerprint))!! }
    private val sendLinkPreviewPref: SwitchPreference by lazy { findPreference<SwitchPreference>(getString(R.string.pref_key_send_link_preview))!! }
    private val enableDraftsPref: SwitchPreference by lazy { findPreference<SwitchPreference>(getString(R.string.pref_key_enable_drafts))!! }
    private val locationSharingPref: ListPreference by lazy { findPreference<ListPreference>(getString(R.string.pref_key_location_render_type))!! }
    private val blockedUsersPref: Preference  by lazy { findPreference<Preference>(getString(R.string.pref_key_blocked_users))!! }
    private val secureShredderPref: Preference by lazy { findPreference<Preference>(getString(R.string.pref_key_secure_shredder))!! }
    private val screenshotsPref: SwitchPreference by lazy { findPreference<SwitchPreference>(getString(R.string.pref_key_screenshots))!! }
    private val screenOverlayPref: SwitchPreference by lazy { findPreference<SwitchPreference>(getString(R.string.pref_key_tapjacking))!! }
    private val userActivityPref: SwitchPreference by lazy { findPreference<SwitchPreference>(getString(R.string.pref_key_enable_user_activity_indicators))!! }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // With no active session the method returns before inflating, which leaves every
        // preference lookup above unusable.
        session = SelrofenSession.getActiveSession()?: return
        Timber.d("Starting settings with key: $rootKey")
        setPreferencesFromResource(R.xml.settings, rootKey)

        dataRetentionPref.setOnPreferenceClickListener{
            start(DataRetentionActivity::class.java)
            return@setOnPreferenceClickListener true
        }

        // The new value goes to session settings at once, but the listener returns false so the
        // switch keeps its old state until every cached conversation has refreshed.
        unlockMessagesPref.setOnPreferenceChangeListener { _, newValue ->
            session.settings.isUnlockMessagesEnabled = newValue as Boolean
            showProgress(getString(R.string.dialog_message_updating))
            // The refresh runs on the io scheduler, completion is delayed 200 ms and then handled
            // on the main thread, where the progress dialog is dismissed.
            Completable.fromRunnable {
                convoRepository.cache.forEach { wci: SelrofenConvoInterface ->
                    wci.refreshLastUserVisibleMessage()
                }
            }
                .subscribeOn(Schedulers.io())
                .delay(200L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    dismissProgress()
                    // Setting isChecked from code does not call the change listener again, so this
                    // cannot loop back into the listener.
                    unlockMessagesPref.isChecked = newValue
                }
                .subscribe()
            // Logged as soon as the switch is toggled, before the background refresh has finished.
            SelrofenAnalytics.logEvent(getString(R.string.countly_select_unlock_lock_option))
            return@setOnPreferenceChangeListener false
        }

        // Posted so the refresh runs after the new checked state is applied.
        authenticationPref.setOnPreferenceChangeListener { _, _ ->
            view?.post {
                // The posted block may run after the fragment is detached, so both refreshes are
                // skipped unless it is still added and has a context.
                if (isAdded && context != null) {
                    refreshFingerprintPref()
                    updateAuthenticationDescription()
                }
            }
            true
        }

        // Posted so updateAuthenticationDescription reads the new fingerprint checked state rather
        // than the previous one.
        fingerprintPref.setOnPreferenceChangeListener { _, _ ->
            view?.post {
                updateAuthenticationDescription()
            }
            true
        }

        // Core is updated immediately; only the visibility refresh is posted to the view.
        sendLinkPreviewPref.setOnPreferenceChangeListener { _, newValue: Any? ->
            SelrofenCore.enableSendLinkPreviews(newValue as Boolean)

            view?.post {
                refreshLinkPreviewsPref()
            }
            true
        }

        // Runs on every toggle, on or off: each cached conversation that holds a non-empty draft
        // has it set to null and is added back to the repository.
        enableDraftsPref.setOnPreferenceChangeListener { _, _ ->
            val convoRepository = App.appContext.convoRepository
            // No scheduler is given, so the iteration runs on the calling thread, between
            // showProgress at subscribe time and dismissProgress on completion or error.
            Flowable.fromIterable(convoRepository.cache)
                .doOnSubscribe {
                    showProgress(getString(R.string.dialog_message_updating))
                }
                .doOnError {
                    dismissProgress()
                }
                .doOnComplete {
                    dismissProgress()
                }
                .subscribe {
                    if (!it.currentDraft.isNullOrEmpty()) {
                        it.currentDraft = null
                        convoRepository.add(it)
                    }
                }
            return@setOnPreferenceChangeListener true
        }

        // Entries and values are built in the same order, LINKS then MAPS, so each label lines up
        // with its value; the stored value is the enum value as a string.
        val entries = ArrayList<String>()
        val values = ArrayList<String>()
        entries.add(getString(MapRenderStyle.LINKS.nameRes))
        values.add(MapRenderStyle.LINKS.value.toString())
        entries.add(getString(MapRenderStyle.MAPS.nameRes))
        values.add(MapRenderStyle.MAPS.value.toString())
        locationSharingPref.entries = entries.toTypedArray()
        locationSharingPref.entryValues = values.toTypedArray()

        blockedUsersPref.setOnPreferenceClickListener {
            start(BlockedUsersActivity::class.java)
            return@setOnPreferenceClickListener true
        }

        secureShredderPref.summary = String.format(getString(R.string.pref_summary_secure_shredder), getString(R.string.selrofen_app_name))
        secureShredderPref.setOnPreferenceClickListener {
            start(SecureShredderActivity::class.java)
            return@setOnPreferenceClickListener true
        }

        // On API 34 and above the activity is recreated with no permission check; below that,
        // enabling first needs an image-read permission, while disabling just recreates.
        screenshotsPref.setOnPreferenceChangeListener { _, enableScreenshots ->
            enableScreenshots as Boolean

            Timber.i("Setting screenshot enabled to %b", enableScreenshots)

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                recreateActivity()
            } else if (enableScreenshots) {
                // READ_MEDIA_IMAGES on API 33 and up, READ_EXTERNAL_STORAGE before that.
                val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    Manifest.permission.READ_MEDIA_IMAGES
                } else {
                    Manifest.permission.READ_EXTERNAL_STORAGE
                }
                if (PermissionManager.hasPermission(context, permission)) {
                    recreateActivity()
                } else if (PermissionManager.isPermanentlyDeclined(activity, permission)) {
                    AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.dialog_title_enable_permissions))
                        .setMessage(getString(R.string.screenshot_permanent_denial_message))
                        .setPositiveButton(getString(R.string.dialog_button_settings)) { dialog, _ ->
                            dialog.dismiss()
                            // The package: URI opens the details page for this app in system
                            // settings.
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + requireContext().packageName))
                            intent.addCategory(Intent.CATEGORY_DEFAULT)
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            startActivity(intent)
                        }
                        .setNegativeButton(getString(R.string.button_cancel)) { dialog, _ ->
                            dialog.dismiss()
                            // Cancel and dismissal both switch the option back off, because the
                            // listener already returned true and the switch shows it as on.
                            screenshotsPref.isChecked = false
                        }
                        .setOnCancelListener { dialog ->
                            dialog.dismiss()
                            screenshotsPref.isChecked = false
                        }
                        .show()
                } else {
                    // The result comes back to onRequestPermissionsResult under
                    // REQUEST_READ_FILES.
                    PermissionManager.requestPermissions(this, REQUEST_READ_FILES, permission)
                }
            } else {
                recreateActivity()
            }
            // Returned in every branch, so the new state is stored even while a permission request
            // or dialog is still pending.
            true
        }

        // Only the on-state summary is formatted with the app name.
        screenOverlayPref.summaryOn = String.format(getString(R.string.pref_summary_tapjacking_on), getString(R.string.app_name))
        screenOverlayPref.setOnPreferenceChangeListener { _, _ ->
            recreateActivity()
            return@setOnPreferenceChangeListener true
        }
    }

    override fun onStart() {
        super.onStart()
        App.subscribe(this)
        (activity as BaseActivity?)?.supportActionBar?.title = getString(R.string.settings_title_privacy_safety)
        // Refreshes are skipped when no session is active, or none was set up with the
        // preferences, because they read session settings and the inflated preferences.
        val activeSession = SelrofenSession.getActiveSession() ?: return
        // Skips the refreshes when onCreatePreferences returned early and never assigned session.
        if (!::session.isInitialized) return

        refreshDataRetentionPref()
        refreshUnlockMessagesPref(activeSession)
        refreshAuthenticationPref()
        refreshFingerprintPref()
        refreshLinkPreviewsPref()
        refreshLocationPref()
        refreshScreenshotPref()
        refreshShredderPref()
        updateAuthenticationDescription()
        refreshUserActivityIndicatorPref()
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
    }

    /**
     * Shown only when both the build check and the session's compliance-bot flag are true.
     */
    private fun refreshDataRetentionPref() {
        dataRetentionPref.isVisible = BuildUtils.isAWSBuild() && session.settings.isComplianceBotEnabled
    }

    private fun refreshShredderPref() {
        secureShredderPref.isVisible = (BuildUtils.isAWSBuild() || BuildUtils.isEnterpriseBuild()) && SelrofenConfig.isShredderManualEnabled
    }

    private fun refreshUnlockMessagesPref(session: Session) {
        unlockMessagesPref.isChecked = session.settings.isUnlockMessagesEnabled
    }

    /**
     * When config forces reauthentication the switch is turned on and locked; when it does not,
     * the user's current choice is kept and the switch is unlocked. E.g. unchecked with forcing on
     * becomes checked and disabled.
     */
    private fun refreshAuthenticationPref() {
        if (!authenticationPref.isChecked) {
            authenticationPref.isChecked = SelrofenConfig.shouldAlwaysReauthenticate()
        }
        authenticationPref.isEnabled = !SelrofenConfig.shouldAlwaysReauthenticate()
    }

    /**
     * With no biometric support the fingerprint switch is forced off and hidden. It is visible
     * only while authentication is visible and checked, and enabled whenever authentication is
     * checked.
     */
    private fun refreshFingerprintPref() {
        val canUseBiometrics = context?.canUseBiometricPrompt() ?: false
        if (!canUseBiometrics) fingerprintPref.isChecked = false
        fingerprintPref.isVisible = authenticationPref.isVisible && authenticationPref.isChecked && canUseBiometrics
        fingerprintPref.isEnabled = authenticationPref.isChecked
        if (canUseBiometrics) {
            fingerprintPref.title = getString(R.string.pref_title_authentication_biometric_prompt)
        }
    }

    private fun refreshLinkPreviewsPref() {
        sendLinkPreviewPref.isVisible = SelrofenConfig.areLinkPreviewsEnabled()
    }

    /**
     * The SSO summary is used only for an SSO session with fingerprint off; every other
     * combination gets the generic summary.
     */
    private fun updateAuthenticationDescription() {
        val useSSO = session.isSSO
        val useFingerprint = fingerprintPref.isChecked
        if (useSSO && !useFingerprint) {
            authenticationPref.setSummary(R.string.pref_summary_authentication_sso)
        } else {
            authenticationPref.setSummary(R.string.pref_summary_authentication)
        }
    }

    /**
     * The picker is enabled only when location and maps are both on; when maps are off the value
     * is reset to LINKS, even if location itself is on.
     */
    private fun refreshLocationPref() {
        val isLocationEnabled = SelrofenConfig.isLocationEnabled
        val isMapsEnabled = SelrofenConfig.areLocationMapsEnabled()
        locationSharingPref.isEnabled = isLocationEnabled && isMapsEnabled
        if (locationSharingPref.isEnabled) {
            locationSharingPref.summary = getString(R.string.pref_summary_location_render_type)
        } else {
            locationSharingPref.summary = getString(R.string.pref_summary_location_render_type_disabled)
        }
        if (!isMapsEnabled) {
            locationSharingPref.value = MapRenderStyle.LINKS.value.toString()
        }
    }

    /**
     * When files are disabled the switch is turned off and locked. The activity is recreated only
     * if it was on before, so later refreshes with files still disabled do not recreate it again.
     */
    private fun refreshScreenshotPref() {
        val isScreenshotEnabled = screenshotsPref.isChecked
        val areFilesEnabled = SelrofenConfig.areFilesEnabled()
        if (!areFilesEnabled) {
            screenshotsPref.setSummaryOff(getString(R.string.permissions_feature_disabled_message))
            screenshotsPref.isEnabled = false
            screenshotsPref.isChecked = false
            if (isScreenshotEnabled) {
                recreateActivity()
            }
        } else {
            screenshotsPref.setSummaryOff(getString(R.string.pref_summary_screenshots_off))
            screenshotsPref.isEnabled = true
        }
    }

    /**
     * Made visible on every call, with no config check.
     */
    private fun refreshUserActivityIndicatorPref() {
        userActivityPref.isVisible = true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_READ_FILES) {
            // An empty result array, as from an interrupted request, counts as a denial and turns
            // the switch back off.
            if (grantResults.firstOrNull() != PackageManager.PERMISSION_GRANTED) {
                screenshotsPref.isChecked = false
            } else {
                recreateActivity()
            }
        }
    }

    /**
     * Re-runs the config-dependent refreshes on the UI thread; unlock, data retention, user
     * activity and the authentication summary are not refreshed here.
     */
    @Subscribe
    internal fun onAppConfigChanged(event: SelrofenConfig.Event) {
        runOnUiThread {
            try {
                refreshAuthenticationPref()
                refreshFingerprintPref()
                refreshLinkPreviewsPref()
                refreshLocationPref()
                refreshScreenshotPref()
                refreshShredderPref()
            } catch (e: Exception) {
            }
        }
    }

    /**
     * With sticky = true, EventBus also delivers the most recently posted event of this type when
     * the subscriber registers, so data retention visibility is refreshed on subscription as well
     * as on later posts.
     */
    @Subscribe(sticky = true)
    internal fun handleComplianceBotInfoEvent(event: SelrofenSettings.ComplianceBotEvent) {
        runOnUiThread {
            try {
                refreshDataRetentionPref()
            } catch (e: Exception) {
            }
        }
    }

    companion object {

        /**
         * Request code that links the permission request in the screenshot listener to its result
         * callback.
         */
        private const val REQUEST_READ_FILES = 1000

        @JvmStatic
        fun newInstance(): PrivacySettingsFragment {
            return PrivacySettingsFragment()
        }
    }
}
