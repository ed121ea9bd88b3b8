/*
 * Restarts the app through App.restartApp when the intent from the logged-out notification
 * arrives. The companion builds that single intent.
 */
package com.selrofen.enterprise.notifications

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.selrofen.enterprise.App

import timber.log.Timber

/**
 * Restarts the app at the launch screen; fired from the logged-out notification.
 */
class RestartAppReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any broadcast with another action is ignored.
        if (intent.action != ACTION_RESTART_APP) {
            return
        }
        Timber.i("Restarting app from notification")
        (context.applicationContext as App).restartApp()
    }

    companion object {
        const val ACTION_RESTART_APP = "com.selrofen.enterprise.notifications.RESTART_APP"

        @JvmStatic
        fun getRestartIntent(context: Context): PendingIntent {
            val intent = Intent(context, RestartAppReceiver::class.java).apply {
                action = ACTION_RESTART_APP
            }
            // Request code 0 and a fixed action give one shared PendingIntent, which is updated in
            // place when built again.
            return PendingIntent.getBroadcast(
                context,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        }
    }
}
