package com.selrofen.enterprise

import android.app.Application
import android.content.Context
import android.content.Intent
import com.lanbetro.SelrofenCore
import com.lanbetro.networking.requests.jobs.SelrofenJobScheduler
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.selrofen.SelrofenFileCache
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.bugreporting.ConsoleBugReporter
import com.selrofen.enterprise.dashboard.DashboardActivity
import com.selrofen.enterprise.di.SelrofenAppContext
import com.selrofen.enterprise.logs.FileLogTree
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.EventBusManager
import com.selrofen.enterprise.notifications.SelrofenNotificationManager
import com.selrofen.enterprise.util.SelrofenAppBaseUrlProvider
import com.selrofen.initialization.SelrofenInitializer
import com.selrofen.sdk.ProductType
import com.selrofen.sdk.SelrofenProduct
import io.reactivex.rxjava3.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.EventBusException
import timber.log.Timber

/**
 * The application: creates the core (SelrofenCore and its graph) and the app's graph
 * ([appContext]) when the process starts. The rest of the start work (networking, background
 * services) runs in [initializeApplication], which the launch screen calls off the main thread.
 */
class App : Application(), SelrofenInitializer {

    /**
     * True once [initializeApplication] has finished; screens started before that route through
     * the launch screen.
     */
    @Volatile
    @get:JvmName("isInitializedFlag")
    var isInitialized = false
        private set

    /**
     * What the background job service (SelrofenJobService) asks before it runs a job.
     */
    override fun isInitialized(): Boolean = isInitialized

    /**
     * The app's graph, for code holding the application object.
     */
    val selrofenContext: SelrofenAppContext
        get() = appContext

    override fun onCreate() {
        super.onCreate()
        if (BuildConfig.DEBUG && Timber.treeCount == 0) {
            Timber.plant(Timber.DebugTree())
        }
        // Development builds report the app's problems to the log (Bugsnag and Sentry are the store builds' reporters).
        if (BuildConfig.DEBUG && !SelrofenBugReporter.isEnabled()) SelrofenBugReporter.use(ConsoleBugReporter())
        // Fixes the preferences' defaults in storage (PreferenceUtil: "call at startup").
        PreferenceUtil.applyUnsetDefaultValues(this)
        // The log files the support screen's log management lists, while PreferenceUtil.enableLogs is on.
        Timber.forest().filterIsInstance<FileLogTree>().forEach { Timber.uproot(it) }
        Timber.plant(FileLogTree(this))
        Timber.i("Creating application")
        BuildUtils.logBuildInfo()

        SelrofenCore.registerEventBus(EventBus.getDefault())
        // The app's features; each still asks its network's admin setting (SelrofenConfig).
        SelrofenCore.enableTypingIndicator = true
        SelrofenCore.enableMessageTranslation = true
        SelrofenCore.enableBackgroundRetry = true
        SelrofenCore.enableChimeLauncherIntegration = true
        SelrofenCore.enableReadReceipts = true
        SelrofenCore.enableCRS = true
        SelrofenCore.enableDataRetentionMessage = true
        SelrofenCore.initialize(
            this,
            SelrofenProduct(ProductType.PRODUCT_PRO, BuildConfig.VERSION_CODE.toLong()),
            SelrofenAppBaseUrlProvider()
        )
        // The notifications read colours from the app theme the manifest names (an application context has none of its own).
        SelrofenCore.setNotificationManager(SelrofenNotificationManager(android.view.ContextThemeWrapper(this, R.style.AppTheme)))
        // Schedules the background retry of failed sends (SelrofenJobService).
        SelrofenJobScheduler(this)
        appContext = SelrofenAppContext.create(this, SelrofenCore.coreContext)
        // Each registers itself for activity callbacks, so it must exist before the first activity.
        appContext.lifecycleMonitor
        appContext.sessionManager
    }

    /**
     * Sets up networking and the background services. Blocks; call off the main thread. Runs once.
     */
    @Synchronized
    override fun initializeApplication() {
        if (isInitialized) {
            return
        }
        Timber.i("Initializing application")
        if (!initializeNetworking()) {
            Timber.w("Networking could not be initialized")
        }
        appContext.fileShredderService.startBackgroundShredder()
        isInitialized = true
    }

    /**
     * Wipes the local account: logs out, deletes the database, cached keys and preferences, and
     * optionally restarts at the launch screen.
     *
     * @param restart start the app anew afterwards
     * @param isGuestMode the account being wiped was a guest account
     * @param isEndUserTriggered the user asked for the wipe (e.g. closed the account)
     */
    @JvmOverloads
    fun resetApp(resetReason: AppResetReason, restart: Boolean = false, isGuestMode: Boolean = false, isEndUserTriggered: Boolean = false) {
        Timber.i("Resetting app, reason: %s, guest: %s, by user: %s", resetReason, isGuestMode, isEndUserTriggered)
        val sessionManager = appContext.sessionManager
        if (sessionManager.isLoggedIn) {
            try {
                sessionManager.logout()
            } catch (e: Exception) {
                Timber.e(e, "Logout during reset failed")
            }
        }
        appClearLocalData(this)
        if (restart) {
            restartApp()
        }
    }

    /**
     * Starts the app anew at the launch screen in a fresh task.
     *
     * @param email carried to the launch screen (extra [EXTRA_EMAIL]) so login can prefill it
     */
    @JvmOverloads
    fun restartApp(email: String? = null) {
        Timber.i("Restarting app")
        val intent = Intent(this, DashboardActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            if (!email.isNullOrEmpty()) {
                putExtra(EXTRA_EMAIL, email)
            }
        }
        startActivity(intent)
    }

    companion object : EventBusManager {
        const val EXTRA_EMAIL = "email"

        /**
         * The server used until the user's network picks another (SelrofenCore.updateServerUrl).
         */
        const val DEFAULT_SERVER_URL = "https://gateway.example"

        private lateinit var _appContext: SelrofenAppContext

        /**
         * The app's graph, set when the application is created.
         */
        var appContext: SelrofenAppContext
            @JvmName("appContextProperty") get() = _appContext
            private set(value) {
                _appContext = value
            }

        @JvmStatic
        fun getAppContext(): SelrofenAppContext = _appContext

        private val _appBag = CompositeDisposable()

        /**
         * Holds subscriptions that live as long as the process.
         */
        val appBag: CompositeDisposable
            @JvmName("appBagProperty") get() = _appBag

        @JvmStatic
        fun getAppBag(): CompositeDisposable = _appBag

        @JvmStatic
        override fun subscribe(subscriber: Any) {
            val eventBus = SelrofenCore.eventBus
            if (!eventBus.isRegistered(subscriber)) {
                // A screen that subscribes without any @Subscribe handler (AuthenticationActivity) stays unregistered.
                try {
                    eventBus.register(subscriber)
                } catch (e: EventBusException) {
                    Timber.w("Not subscribing ${subscriber.javaClass.simpleName}: ${e.message}")
                }
            }
        }

        @JvmStatic
        override fun unsubscribe(subscriber: Any) {
            val eventBus = SelrofenCore.eventBus
            if (eventBus.isRegistered(subscriber)) {
                eventBus.unregister(subscriber)
            }
        }

        @JvmStatic
        override fun postEvent(event: Any) {
            SelrofenCore.postEvent(event)
        }

        @JvmStatic
        fun removeStickyEvent(event: Any) {
            SelrofenCore.eventBus.removeStickyEvent(event)
        }

        /**
         * (Re)builds the networking stack with the stored server, or [DEFAULT_SERVER_URL].
         */
        @JvmStatic
        fun initializeNetworking(): Boolean =
            SelrofenCore.initializeNetworking(DEFAULT_SERVER_URL, BuildConfig.DEBUG)

        private fun appClearLocalData(context: Context) {
            SelrofenUser.clearUserCache()
            appContext.convoRepository.clear()
            appContext.databaseAdapter.deleteDb()
            SelrofenFileCache.clearCachedPassword(context)
            SelrofenFileCache.clearCachedKeys(context)
            SelrofenFileCache.clearStorageKeys(context)
            SharedPreferencesHelper.clearAllSharedPreferences(context)
        }
    }
}
