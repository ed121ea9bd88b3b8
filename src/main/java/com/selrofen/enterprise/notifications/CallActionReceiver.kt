/*
 * Carries out the buttons and the swipe of the incoming-call notification. The companion builds
 * one broadcast PendingIntent per action and conversation. onReceive then acts on the active
 * session's call manager, which picks the call itself, and after a successful answer it opens the
 * call screen.
 */
package com.selrofen.enterprise.notifications

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.selrofen.calling.CallError
import com.selrofen.enterprise.App
import com.selrofen.enterprise.calling.CallActivity
import com.selrofen.enterprise.dashboard.DashboardActivity

import timber.log.Timber

/**
 * Handles the incoming-call notification: answer, decline, or swipe away (ignore) the pending call
 * of the conversation the notification names.
 */
class CallActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // The conversation id is only used in the log line below; the call acted on is whichever
        // one the call manager holds as pending.
        val vGroupID = intent.getStringExtra(EXTRA_VGROUP_ID)
        val callManager = App.appContext.sessionManager.activeSession?.callManager
        // With no signed-in session there is no call to act on, so the ringing notification is
        // removed and the action dropped.
        if (callManager == null) {
            Timber.w("Ignoring call action ${intent.action}: no active session")
            App.appContext.notificationManager.cancelIncomingCall()
            return
        }
        Timber.i("Call action ${intent.action} for $vGroupID")
        when (intent.action) {
            ACTION_ACCEPT -> {
                // Read before answering, so the screen below can join the call by its conversation
                // and event ids.
                val info = callManager.getPendingCallInfo()
                val answered = callManager.answerPendingCall(false, true, true, false) == CallError.NO_ERROR
                // If answering returns any error, or no pending call info was found, the dashboard
                // opens instead of the call screen.
                val screen = if (answered && info != null) CallActivity.intentForJoinCall(context, info.vGroupID, info.eventID)
                        else Intent(context, DashboardActivity::class.java)
                // NEW_TASK is required because the activity is started from a receiver's context
                // rather than from an activity.
                context.startActivity(screen.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
            }
            ACTION_DECLINE -> callManager.rejectPendingCall()
            ACTION_DISMISS -> callManager.ignorePendingCall()
        }
    }

    companion object {
        const val ACTION_ACCEPT = "com.selrofen.enterprise.notifications.CALL_ACCEPT"
        const val ACTION_DECLINE = "com.selrofen.enterprise.notifications.CALL_DECLINE"
        const val ACTION_DISMISS = "com.selrofen.enterprise.notifications.CALL_DISMISS"
        const val EXTRA_VGROUP_ID = "vGroupID"

        @JvmStatic
        fun getAcceptIntent(context: Context, vGroupID: String) = get(context, ACTION_ACCEPT, vGroupID)

        @JvmStatic
        fun getDeclineIntent(context: Context, vGroupID: String) = get(context, ACTION_DECLINE, vGroupID)

        @JvmStatic
        fun getDismissIntent(context: Context, vGroupID: String) = get(context, ACTION_DISMISS, vGroupID)

        private fun get(context: Context, action: String, vGroupID: String): PendingIntent {
            val intent = Intent(context, CallActionReceiver::class.java).apply {
                this.action = action
                putExtra(EXTRA_VGROUP_ID, vGroupID)
            }
            // The conversation's hash is the request code, so each conversation keeps its own
            // intent per action, and FLAG_UPDATE_CURRENT refreshes the extra when one is reused.
            return PendingIntent.getBroadcast(
                context,
                vGroupID.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
}
