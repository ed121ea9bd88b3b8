/*
 * Receives Firebase Cloud Messaging callbacks and turns each into either a shown server
 * notification or a background login through SelrofenFCMLoginWorker. A new token is saved to the
 * default shared preferences, and a login is queued when a session is active so the token reaches
 * the server. Each incoming message passes a chain of early-return checks before its payload keys
 * decide what happens. Two companion flags, set from outside, are shared by the whole process: one
 * suppresses all handling, the other drops only the next server notification.
 */
package com.selrofen.enterprise.notifications

import android.content.Context
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.lanbetro.helpers.SharedPreferencesHelper
import com.lanbetro.selrofen.SelrofenDBAdapter
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.enterprise.App
import com.selrofen.enterprise.util.SelrofenFCMLoginWorker
import com.selrofen.enterprise.util.disposeBy
import com.selrofen.enterprise.util.getApp
import com.selrofen.enterprise.util.sharedPreferences
import com.selrofen.registration.LoginDetails
import com.selrofen.registration.LoginManager
import timber.log.Timber

class SelrofenFcmMessagingService : FirebaseMessagingService() {
    private data class DeviceSyncFCMPacket(val hideRequest: Int = 0, val acceptMessageBackup: Int = 0)

    private val gson: Gson by lazy { GsonBuilder().create() }

    companion object {
        private const val KEY_DEVICE_SYNC = "deviceSync"
        private const val KEY_ATO = "ato"
        private const val KEY_IS_NEW_MESSAGE = "isNewMessage"
        private const val KEY_MESSAGE = "message"
        private const val KEY_MESSAGE_TYPE = "messageType"

        /**
         * One-shot flag set by ignoreNextNotification. The next message with a non-empty "message"
         * key clears it, whether or not that notification was shown.
         */
        private var ignoreNextServerNotification = false
        /**
         * Stays in effect until temporarilyIgnoreNotifications(false) is called. While it is true,
         * onMessageReceived returns before any other check.
         */
        private var ignoreNotifications = false

        @JvmStatic
        fun ignoreNextNotification() {
            ignoreNextServerNotification = true
        }

        @JvmStatic
        fun temporarilyIgnoreNotifications(ignore: Boolean) {
            ignoreNotifications = ignore
        }
    }

    /**
     * Only these two types set the new-message preference. Other types still lead to a login but
     * leave that preference untouched.
     */
    private val priorityMessageTypes: List<Int> =
        listOf(SelrofenMsgType.SELROFEN_MSGTYPE_TXT.value, SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE.value)

    override fun onNewToken(fcmToken: String) {
        super.onNewToken(fcmToken)

        // An empty token is only logged. It is still saved and can still queue a login.
        if (fcmToken.isEmpty()) {
            Timber.e("FCM generated an empty token")
        }
        Timber.d("FCM generated a new token")

        val context = applicationContext
        context.saveToken(fcmToken)
        // If there is already an active session, queue a login so that the new token can be sent
        val session = (context as App).selrofenContext.sessionManager.activeSession
        if (session != null) {
            Timber.d("Queuing new login because FCM generated a new token")
            session.loginManager.login(LoginDetails()).subscribe().disposeBy(App.appBag)
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        Timber.i("Processing incoming FCM message")
        Timber.v("FCM Payload: ${message.data.entries.joinToString("; ") { "K:${it.key}, V:${it.value}" }}")

        if (ignoreNotifications) {
            Timber.e("Ignored incoming notification because ignore flag is set")
            return
        }

        if (!SelrofenDBAdapter.doesDBExist(this)) {
            Timber.w("Ignoring new message FCM because the app is not setup")
            return
        }

        if (applicationContext.getApp().selrofenContext.sessionManager.isSSOSessionExpired) {
            Timber.w("Ignoring incoming FCM because app is in SSO session expiration grace period")
            return
        }

        // Server notification
        val messageNotification = message.data[KEY_MESSAGE] ?: ""
        // This check runs before the session and switchboard checks, so server notifications are
        // shown even when logged out. They never start a login.
        if (messageNotification.isNotEmpty()) {
            if (!ignoreNextServerNotification) {
                Timber.i("Showing server notification: $messageNotification")
                App.appContext.notificationManager.notifyServerMessage(messageNotification)
            }
            // Reset on both paths, so a skipped notification consumes the flag.
            ignoreNextServerNotification = false
            return
        }

        // Everything below needs a logged in user
        if (!App.appContext.sessionManager.isSessionCached) {
            Timber.e("Ignoring new message FCM because user is logged out")
            return
        }

        // No login is started while the switchboard reports that it is connected.
        if (App.appContext.switchboard.isConnected()) {
            Timber.e("Ignoring new message FCM because Switchboard is already connected")
            return
        }

        // Device sync packet triggers a login
        val deviceSync = message.data[KEY_DEVICE_SYNC] ?: ""
        // Only the presence of the key matters; its value is never parsed.
        if (deviceSync.isNotEmpty()) {
            Timber.i("Processing incoming device sync packet from FCM")
            login()
            return
        }

        // ATO packet triggers a login
        val ato = message.data[KEY_ATO] ?: ""
        if (ato.isNotEmpty()) {
            Timber.i("Processing incoming ato packet from FCM")
            login()
            return
        }

        // Remember new priority messages before logging in
        val isNewMessage = message.data[KEY_IS_NEW_MESSAGE] == "true"
        val messageType = message.data[KEY_MESSAGE_TYPE]?.toIntOrNull() ?: -1
        if (isNewMessage && priorityMessageTypes.contains(messageType)) {
            Timber.i("Marking that a new message notification has been received")
            // commit() writes synchronously, so the flag is stored before login() is called.
            applicationContext.sharedPreferences().edit().putBoolean("prefFCMNewMessageReceived", true).commit()
        }
        // Every message that gets this far triggers a login, with or without the flag.
        login()
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()

        Timber.w("Pending FCM messages were deleting")
        // FCM dropped pending messages, so a login is started to catch up on whatever they
        // carried.
        login()
    }

    private fun login() {
        // Repeated pushes while a worker runs are dropped rather than queued.
        if (!SelrofenFCMLoginWorker.isRunning) {
            Timber.i("Starting FCM login worker")
            SelrofenFCMLoginWorker.start()
        } else {
            Timber.d("Ignoring FCM login because it's already in progress")
        }
    }
}

/**
 * Stores the push token where login reads it (LoginManager.PREF_GCM_TOKEN) to send it to the server.
 */
private fun Context.saveToken(token: String) {
    // Uses apply(), which writes asynchronously, unlike the commit() used for the new-message
    // flag.
    SharedPreferencesHelper.getDefaultSharedPreferences(this).edit()
        .putString(LoginManager.PREF_GCM_TOKEN, token).apply()
}
