package com.selrofen.enterprise.di

import android.app.Application
import com.lanbetro.SelrofenCore
import com.selrofen.di.SelrofenCoreContext
import com.selrofen.enterprise.App
import com.selrofen.enterprise.api.SelrofenAPIManager
import com.selrofen.enterprise.location.LocationManager
import com.selrofen.enterprise.location.SelrofenLocationManager
import com.selrofen.enterprise.util.LifecycleMonitor
import com.selrofen.enterprise.util.SelrofenLifecycleMonitor
import com.selrofen.files.FileShredderService
import com.selrofen.markdown.MarkdownRenderer
import com.selrofen.markdown.util.DefaultConfiguration
import com.selrofen.messaging.NotificationManager
import com.selrofen.networking.NetworkStatusMonitor
import com.selrofen.networking.SelrofenNetworkMonitor
import com.selrofen.sdk.SelrofenContextFactory
import com.selrofen.sdk.SelrofenSDKContextFactory
import timber.log.Timber

/**
 * The app's object graph (App.appContext): the core's services plus the ones only the app has.
 * Screens add their own part with [plus].
 */
interface SelrofenAppContext : SelrofenCoreContext {
    val contextFactory: SelrofenContextFactory
    val lifecycleMonitor: LifecycleMonitor
    val networkMonitor: NetworkStatusMonitor
    val markdownRenderer: MarkdownRenderer
    val notificationManager: NotificationManager
    val locationManager: LocationManager
    val fileShredderService: FileShredderService
    val apiManager: SelrofenAPIManager

    /**
     * Builds a screen's context from the given module on top of this graph.
     */
    fun <C> plus(module: ContextModule<C>): C = module.build(this)

    companion object {
        /**
         * Builds the app graph over the core's graph, which [SelrofenCore.initialize] must have
         * created already.
         */
        fun create(application: Application, coreContext: SelrofenCoreContext): SelrofenAppContext =
            Impl(application, coreContext)
    }

    private class Impl(
        private val application: Application,
        private val coreContext: SelrofenCoreContext
    ) : SelrofenAppContext, SelrofenCoreContext by coreContext {

        init {
            Timber.i("Creating SelrofenAppContext")
        }

        /**
         * Built anew on each read, from the core's cipher and device, as the core's SDK module does.
         */
        override val contextFactory: SelrofenContextFactory
            get() = SelrofenSDKContextFactory(coreContext.cipher, coreContext.device)

        override val lifecycleMonitor: LifecycleMonitor by lazy { SelrofenLifecycleMonitor(application) }

        override val networkMonitor: NetworkStatusMonitor by lazy { SelrofenNetworkMonitor(application) }

        override val markdownRenderer: MarkdownRenderer by lazy { MarkdownRenderer(DefaultConfiguration()) }

        /**
         * The one the core posts to; set with SelrofenCore.setNotificationManager.
         */
        override val notificationManager: NotificationManager
            get() = SelrofenCore.getNotificationManager()

        override val locationManager: LocationManager by lazy {
            SelrofenLocationManager(
                application,
                appClock,
                lifecycleMonitor,
                sessionManager,
                loginManager,
                messageRepository,
                convoRepository
            )
        }

        override val fileShredderService: FileShredderService by lazy { FileShredderService(application) }

        // App's companion is the app's EventBusManager.
        override val apiManager: SelrofenAPIManager by lazy { SelrofenAPIManager(application, this, App) }
    }
}
