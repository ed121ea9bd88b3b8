/*
 * Receives the broadcasts behind the actions of message notifications. The companion builds the
 * PendingIntents that notifications attach. onReceive dispatches on the action: it sends replies
 * through the active session's upload manager, marks the conversation's last visible message read,
 * and tells SelrofenNotificationManager to drop the matching notifications. Reply and mark-read
 * intents carry the conversation id; the dismiss intents carry nothing.
 */
package com.selrofen.enterprise.notifications

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.RemoteInput

import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.App

import timber.log.Timber

/**
 * Handles the actions of message notifications: reply and mark read on a conversation's
 * notification, and the swipe-away of the grouped, failed-message and anonymous notifications.
 */
class MessageActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Null when the app's manager is another implementation; then every cancel and dismiss
        // below is skipped, while sends and reads still happen.
        val notificationManager = App.appContext.notificationManager as? SelrofenNotificationManager
        when (intent.action) {
            ACTION_REPLY -> {
                val vGroupID = intent.getStringExtra(EXTRA_VGROUP_ID) ?: return
                // Trimmed, so a reply of only spaces counts as empty and is dropped, with the
                // notification left as it is.
                val text = RemoteInput.getResultsFromIntent(intent)
                    ?.getCharSequence(KEY_TEXT_REPLY)?.toString()?.trim()
                if (text.isNullOrEmpty()) {
                    Timber.w("Ignoring empty reply from notification")
                    return
                }
                // Marks read only after the send was handed off; the conversation's notification
                // is removed either way.
                if (reply(vGroupID, text)) {
                    markRead(vGroupID)
                }
                notificationManager?.cancelConvo(vGroupID)
            }
            ACTION_MARK_READ -> {
                val vGroupID = intent.getStringExtra(EXTRA_VGROUP_ID) ?: return
                markRead(vGroupID)
                notificationManager?.cancelConvo(vGroupID)
            }
            ACTION_DISMISS_GROUP -> notificationManager?.onMessageGroupDismissed()
            ACTION_DISMISS_ERROR_GROUP -> notificationManager?.onErrorGroupDismissed()
            // There is nothing to clean up for the anonymous notification; the swipe is only
            // logged.
            ACTION_DISMISS_ANONYMOUS -> Timber.d("Anonymous notification dismissed")
        }
    }

    /**
     * Sends [text] to the conversation as the user would from the conversation screen.
     */
    private fun reply(vGroupID: String, text: String): Boolean {
        val session = App.appContext.sessionManager.activeSession
        // Both the signed-in session and a locally known conversation are needed; if either is
        // missing the reply fails and mark read is skipped.
        val convo = SelrofenConvo.getSelrofenConvoWithVGroupID(vGroupID)
        if (session == null || convo == null) {
            Timber.e("Unable to reply from notification: no session or conversation")
            return false
        }
        Timber.i("Replying to $vGroupID from notification")
        // Recipients, time to live and burn-on-read all come from the conversation itself.
        val params = UploadMessageParams.Builder()
            .setvGroupID(convo.vGroupID)
            .setRecipients(convo.allUsers)
            .setTtl(convo.ttl)
            .setBor(convo.burnOnRead)
            .build()
        session.messageUploadManager.sendTextMessage(params, text, emptyList(), 1L)
        return true
    }

    private fun markRead(vGroupID: String) {
        // Does nothing when the conversation or its last user-visible message is unknown;
        // otherwise that one message is marked read at the app clock's time.
        val convo = SelrofenConvo.getSelrofenConvoWithVGroupID(vGroupID) ?: return
        val message = convo.lastUserVisibleMessage ?: return
        Timber.i("Marking $vGroupID read from notification")
        val readTime = App.appContext.appClock.currentTime
        App.appContext.messageRepository.markMessageRead(message, readTime, true)
    }

    companion object {
        const val ACTION_REPLY = "com.selrofen.enterprise.notifications.REPLY"
        const val ACTION_MARK_READ = "com.selrofen.enterprise.notifications.MARK_READ"
        const val ACTION_DISMISS_GROUP = "com.selrofen.enterprise.notifications.DISMISS_GROUP"
        const val ACTION_DISMISS_ERROR_GROUP = "com.selrofen.enterprise.notifications.DISMISS_ERROR_GROUP"
        const val ACTION_DISMISS_ANONYMOUS = "com.selrofen.enterprise.notifications.DISMISS_ANONYMOUS"
        const val EXTRA_VGROUP_ID = "vGroupID"
        const val KEY_TEXT_REPLY = "textReply"

        /**
         * Targets this receiver explicitly; the action alone tells onReceive what to do.
         */
        private fun intent(context: Context, action: String) =
            Intent(context, MessageActionReceiver::class.java).setAction(action)

        /**
         * Reply input needs a mutable PendingIntent, so the system can add the typed text.
         */
        @JvmStatic
        fun getReplyIntent(context: Context, vGroupID: String): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                vGroupID.hashCode(),
                intent(context, ACTION_REPLY).putExtra(EXTRA_VGROUP_ID, vGroupID),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )

        /**
         * Uses the same request code as this conversation's reply intent, but a different action,
         * so the two stay separate PendingIntents.
         */
        @JvmStatic
        fun getMarkReadIntent(context: Context, vGroupID: String): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                vGroupID.hashCode(),
                intent(context, ACTION_MARK_READ).putExtra(EXTRA_VGROUP_ID, vGroupID),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        @JvmStatic
        fun getDismissGroupIntent(context: Context): PendingIntent = broadcast(context, ACTION_DISMISS_GROUP)

        @JvmStatic
        fun getDismissErrorGroupIntent(context: Context): PendingIntent = broadcast(context, ACTION_DISMISS_ERROR_GROUP)

        @JvmStatic
        fun getDismissAnonymousIntent(context: Context): PendingIntent = broadcast(context, ACTION_DISMISS_ANONYMOUS)

        /**
         * Request code 0 is enough: these intents carry no extras and differ only by action, so
         * each action keeps one shared PendingIntent.
         */
        private fun broadcast(context: Context, action: String): PendingIntent =
            PendingIntent.getBroadcast(
                context,
                0,
                intent(context, action),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
    }
}
