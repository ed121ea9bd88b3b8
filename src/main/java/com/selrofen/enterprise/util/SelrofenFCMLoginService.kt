/*
 * Runs a foreground service that brings the app up and performs a login flagged as coming from
 * GCM. It stops itself when that login fails, when a sync_end message arrives or when the
 * switchboard disconnects. onCreate and each onStartCommand post the ongoing notification and
 * report to the shared ForegroundServiceLauncher. onStartCommand then subscribes to login, message
 * and connection events, and either initializes the application on an IO thread before logging in
 * or logs in directly. The notification is removed while a client is bound and restored on unbind;
 * all subscriptions sit in one CompositeDisposable cleared in onDestroy, and the static isRunning
 * flag covers the span from create to destroy.
 */
package com.selrofen.enterprise.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.notifications.ForegroundServiceLauncher
import com.selrofen.proto.SwitchboardProto
import com.selrofen.registration.LoginDetails
import com.selrofen.networking.switchboard.ConnectionStatus
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.jetbrains.anko.notificationManager
import timber.log.Timber

//
//region Service Implementation
//

class SelrofenFCMLoginService : Service() {

    //
    //region Fields
    //

    private val disposables = CompositeDisposable()

    //
    //endregion
    //

    //
    //region Lifecycle
    //

    override fun onCreate() {
        Timber.i("Service is being created")

        // Only onDestroy sets this back to false.
        isRunning = true
        LAUNCHER.onServiceCreated(this)
        // Uses SERVICE_ID 3000 every time, so later startForeground calls replace this
        // notification instead of adding another.
        startForeground(SERVICE_ID, createNotification())
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.i("Service received start command")
        startForeground(SERVICE_ID, createNotification())
        // A start while the service already runs calls no onCreate: the launcher learns here that it is up.
        LAUNCHER.onServiceCreated(this)

        // If login fails, bail out
        val loginDisposable = App.appContext.loginManager.events().subscribe({ event ->
            Timber.i("FCM login finished successfully: ${event.success}")

            if (!event.success) {
                Timber.i("Stopping service because login failed")
                stopSelf()
            }
        }, { error ->
            Timber.e(error)
            SelrofenBugReporter.report(error)
            stopSelf()
        })

        // Each start command adds three new subscriptions to this container, and all of them stay
        // active until onDestroy clears it.
        loginDisposable.disposeBy(disposables)

        // If we receive a sync_end message, bail out
        val messageDisposable =
            App.appContext.switchboard.rxDelegate.messageEvents().subscribe { messageEvent ->
                if (messageEvent.message.contentCase == SwitchboardProto.SwitchboardMessage.ContentCase.SYNC_END) {
                    Timber.i("Stopping service because switchboard received a sync_end packet")
                    stopSelf()
                }
            }

        messageDisposable.disposeBy(disposables)

        // Bail out if the client disconnects
        val connectionDisposable =
            App.appContext.switchboard.rxDelegate.connectionEvents().subscribe { connectionEvent ->
                if (connectionEvent.connectionStatus == ConnectionStatus.DISCONNECTED) {
                    Timber.i("Stopping service because switchboard disconnected")
                    stopSelf()
                }
            }

        connectionDisposable.disposeBy(disposables)

        // Initialize
        val app = applicationContext as App

        // Initialization runs on the IO scheduler, and login follows on that same thread, so it
        // never starts before initializeApplication returns; a failure is reported and stops the
        // service.
        if (!app.isInitialized) {
            val applicationDisposable = Single.just(app).subscribeOn(Schedulers.io()).subscribe({ selrofenApp ->
                Timber.i("Initializing networking from FCM login service")
                selrofenApp.initializeApplication()
                login()
            }, { error ->
                Timber.e(error)
                SelrofenBugReporter.report(error)
                stopSelf()
            })

            applicationDisposable.disposeBy(disposables)
        } else {
            login()
        }

        // START_NOT_STICKY: if the system kills the process, the service is not recreated until
        // another explicit start.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        Timber.i("Activity is now bound to service, hiding notification")
        // Passing true removes the notification as well as leaving the foreground state.
        stopForeground(true)
        return null
    }

    override fun onUnbind(intent: Intent?): Boolean {
        Timber.i("Activity is now unbound from service, showing notification")
        startForeground(SERVICE_ID, createNotification())
        // Returning true makes the system call onRebind rather than onBind for the next client,
        // and onRebind drops the notification again.
        return true
    }

    override fun onRebind(intent: Intent?) {
        Timber.i("Activity is now rebound to service, showing notification")
        stopForeground(true)
    }

    override fun onDestroy() {
        Timber.i("Service is being destroyed")

        isRunning = false
        // clear() disposes every subscription but leaves the container usable.
        disposables.clear()
    }

    //
    //endregion
    //

    //
    //region Helpers
    //

    private fun createNotification(): Notification {
        val appName = getString(R.string.app_name)
        val title = getString(R.string.notification_title_foreground_login_service, appName)
        // Below Android N the subtext holds the app name and the flavor text joined by one space;
        // on later versions it holds the flavor text alone.
        val footer = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            "%s %s".format(appName, BuildUtils.getBuildFlavorText())
        } else {
            BuildUtils.getBuildFlavorText()
        }

        // This channel id must match the one created in installNotificationChannel; the
        // notification shows an indeterminate progress bar at minimum priority and is hidden on
        // the lock screen.
        return NotificationCompat.Builder(applicationContext, "com.selrofen.pro.fcm.service")
            .setSmallIcon(R.drawable.ic_notification_logo)
            .setContentTitle(title)
            .setSubText(footer)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
            .setVisibility(NotificationCompat.VISIBILITY_SECRET)
            .setOngoing(true)
            .setProgress(0, 0, true)
            .setAutoCancel(true)
            .build()
    }

    private fun login() {
        Timber.i("Logging in from FCM login service")
        val loginDetails = LoginDetails(
            fromGCM = true
        )

        // The login stream is subscribed without handlers, so the service acts on the outcome only
        // through the events() subscription made in onStartCommand.
        App.appContext.loginManager.login(loginDetails).subscribe()
    }

    //
    //endregion
    //

    //
    //region Companion
    //

    companion object {

        //
        //region Fields
        //

        private val LAUNCHER = ForegroundServiceLauncher(SelrofenFCMLoginService::class.java)

        private const val SERVICE_ID = 3000

        @JvmStatic
        var isRunning = false
            /**
             * Only this class can write the flag, from onCreate and onDestroy, while other code
             * can read it.
             */
            private set(value) {
                field = value
            }

        //
        //endregion
        //

        //
        //region Lifecycle
        //

        fun installNotificationChannel(context: Context) {
            Timber.d("Installing FCM foreground service")
            val channelName = context.getString(R.string.notification_channel_fcm_service_title)

            // Minimum importance, with no lights, vibration or badge and secret lockscreen
            // visibility, matching the notification's own settings.
            val channel =
                NotificationChannel("com.selrofen.pro.fcm.service", channelName, NotificationManager.IMPORTANCE_MIN)
            channel.description = context.getString(R.string.notification_channel_fcm_service_desc)
            channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setShowBadge(false)
            context.notificationManager.createNotificationChannel(channel)
        }

        @JvmStatic
        fun start(context: Context) {
            // Delegates to the launcher, which learns through onServiceCreated when the service
            // has come up.
            LAUNCHER.startService(context)
        }

        @JvmStatic
        fun stop(context: Context) {
            LAUNCHER.stopService(context)
        }

        //
        //endregion
        //
    }

    //
    //endregion
    //
}

//
//endregion
//
