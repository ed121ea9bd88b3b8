/*
 * Runs a login as WorkManager foreground work, initializing the App first when needed, and keeps
 * doWork blocked until some event decides the login has gone far enough. Companion flags stop
 * start() from enqueueing while work is queued or running, and the work is unique by name with
 * REPLACE. Subscriptions created at construction watch login results, switchboard messages and
 * connection status. Each path ends in finish(), which disposes them and pushes true into
 * completionSubject, releasing doWork.
 */
package com.selrofen.enterprise.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import android.os.Build
import android.os.Build.VERSION.SDK_INT

import androidx.core.app.NotificationCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.MoreExecutors
import com.lanbetro.helpers.SharedPreferencesHelper
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.networking.switchboard.ConnectionStatus
import com.selrofen.proto.SwitchboardProto
import com.selrofen.registration.LoginDetails

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject

import timber.log.Timber

class SelrofenFCMLoginWorker(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {

    companion object {
        /**
         * isRunning is set in doWork and cleared when it returns. isStarting covers the gap
         * between enqueueing and doWork starting, and start() does nothing while either flag is
         * set.
         */
        var isRunning = false; private set
        private var isStarting = false

        fun installNotificationChannel(context: Context) {
            Timber.d("Installing FCM foreground service")

            val name = context.getString(R.string.notification_channel_fcm_service_title)
            val importance = NotificationManager.IMPORTANCE_MIN
            // This channel id must match the one used by createNotification's builder.
            val channel = NotificationChannel("com.selrofen.pro.fcm.service", name, importance).apply {
                description = context.getString(R.string.notification_channel_fcm_service_desc)
                lockscreenVisibility = Notification.VISIBILITY_SECRET
                enableLights(false)
                enableVibration(false)
                setShowBadge(false)
            }

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager.createNotificationChannel(channel)
        }

        /**
         * When allowed, the flags are checked and isStarting is set before enqueueing, so a second
         * call made before doWork begins only logs a warning.
         */
        @JvmStatic fun start() {
            if (!isStarting && !isRunning) {
                Timber.i("Starting FCMLoginWorker")
                isStarting = true

                // Create request
                val workRequest = OneTimeWorkRequestBuilder<SelrofenFCMLoginWorker>()
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .build()

                // Queue work
                WorkManager.getInstance(App.appContext.context)
                    .beginUniqueWork("SelrofenFCMLoginWorker", ExistingWorkPolicy.REPLACE, workRequest)
                    .enqueue()
            } else {
                Timber.w("FCMLoginWorker is already running")
            }
        }

        @JvmStatic fun cancel() {
            Timber.i("Cancelling FCMLoginWorker")
            // Clearing isStarting lets a later start() enqueue again.
            isStarting = false
            WorkManager.getInstance(App.appContext.context)
                .cancelUniqueWork("SelrofenFCMLoginWorker")
        }
    }

    private val disposables = CompositeDisposable()
    /**
     * Starts at false, and doWork waits for the first true. Because a BehaviorSubject replays its
     * latest value, a finish() that happens before doWork still unblocks it.
     */
    private val completionSubject = BehaviorSubject.create<Boolean>()

    init {
        completionSubject.onNext(false)
        // Subscribing here, not in doWork, means events arriving before doWork runs can already
        // finish the worker.
        subscribeEvents()
    }

    override fun getForegroundInfoAsync(): ListenableFuture<ForegroundInfo> {
        val notification = createNotification()
        val foregroundInfo = if (SDK_INT >= Build.VERSION_CODES.Q) {
            // Uses notification id -9, and on Q and later declares the data-sync foreground
            // service type. The info is built up front, and the future only hands it back on a
            // direct executor.
            ForegroundInfo(-9, notification, FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(-9, notification)
        }

        return MoreExecutors.newDirectExecutorService().submit<ForegroundInfo> {
            foregroundInfo
        }
    }

    override fun doWork(): Result {
        Timber.i("Performing login from FCM worker")
        isStarting = false
        isRunning = true

        (applicationContext as App).run {
            // An uninitialized App is set up on the io scheduler before logging in. On error the
            // failure is reported and finish() is called so doWork does not stay blocked.
            if (!isInitialized) {
                Single.just(this)
                    .subscribeOn(Schedulers.io())
                    .subscribe({
                        Timber.i("Initializing networking from FCM login worker")
                        it.initializeApplication()
                        login()
                    }, {
                        Timber.e(it)
                        SelrofenBugReporter.report(it)
                        finish()
                    }).disposeBy(disposables)
            } else {
                login()
            }
        }

        // Blocks the worker thread until finish() emits true. blockingFirst(false) returns false
        // only if the stream ends without any item.
        completionSubject
            .filter { it }
            .take(1)
            .blockingFirst(false)
        Timber.i("Finished FCM login worker")

        // The result is success however finish() was reached, and isRunning is cleared before it
        // is returned.
        return Result.success().apply {
            isRunning = false
        }
    }

    private fun subscribeEvents() {
        Timber.i("Subscribing to login events")

        App.appContext.loginManager.events()
            .subscribe({
                Timber.i("FCM login worker finished. successful: ${it.success}")

                // A failed login finishes here, yet the checks below still run. A second finish()
                // then disposes again and emits true again, which changes nothing further.
                if (!it.success) {
                    Timber.i("Stopping worker because login failed")
                    finish()
                }

                if (App.appContext.switchboard.isConnected()) {
                    Timber.i("Finishing because Switchboard is already connected")
                    finish()
                } else if (SharedPreferencesHelper.getDefaultSharedPreferences(App.appContext.context).getBoolean("update_required", false)) {
                    Timber.i("Finishing because force update was triggered")
                    finish()
                }
            }, {
                Timber.e(it)
                SelrofenBugReporter.report(it)
                finish()
            })
            .disposeBy(disposables)

        App.appContext.switchboard.rxDelegate.messageEvents()
            .subscribe { e ->
                if (e.message.contentCase == SwitchboardProto.SwitchboardMessage.ContentCase.SYNC_END) {
                    Timber.i("Stopping worker because switchboard received a sync_end packet")
                    finish()
                }
            }.disposeBy(disposables)

        // The first connection status emitted is skipped. After that, any status other than
        // RECONNECTING ends the worker.
        App.appContext.switchboard.rxDelegate.connectionEvents()
            .skip(1)
                .subscribe { e ->
                    if (e.connectionStatus != ConnectionStatus.RECONNECTING) {
                        Timber.i("Stopping worker because switchboard is ${e.connectionStatus.name}")
                        finish()
                    }
                }.disposeBy(disposables)
    }

    private fun login() {
        Timber.i("Logging in from FCM login worker")
        // The returned stream is subscribed without handlers, and the outcome is seen through the
        // events() subscription.
        App.appContext.loginManager.login(LoginDetails(fromGCM = true)).subscribe()
    }

    private fun finish() {
        Timber.i("Finishing FCM login worker")
        // Disposing first stops further events from reaching finish(). The following onNext(true)
        // is what releases doWork.
        disposables.dispose()

        completionSubject.onNext(true)
    }

    private fun createNotification(): Notification {
        val appName = applicationContext.getString(R.string.app_name)
        val title = applicationContext.getString(R.string.notification_title_foreground_login_service, appName)
        val text = BuildUtils.getBuildFlavorText()

        // Gives the foreground notification minimum priority, hides it on the lock screen and
        // makes it ongoing with an indeterminate progress bar.
        return NotificationCompat.Builder(applicationContext, "com.selrofen.pro.fcm.service").apply {
            setSmallIcon(R.drawable.ic_notification_logo)
            setContentTitle(title)
            setSubText(text)
            priority = NotificationCompat.PRIORITY_MIN
            setCategory(NotificationCompat.CATEGORY_PROGRESS)
            setVisibility(NotificationCompat.VISIBILITY_SECRET)
            setOngoing(true)
            setProgress(0, 0, true)
            setAutoCancel(true)
        }.build()
    }
}
