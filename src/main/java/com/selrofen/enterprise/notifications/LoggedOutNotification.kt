/*
 * Builds a high-priority notification telling the user they were logged out. Both a tap on the
 * notification and its single action button fire the same restart-app intent from
 * RestartAppReceiver. The builder is kept, and each read of notification builds a new Notification
 * from it. Nothing changes the builder after init.
 */
package com.selrofen.enterprise.notifications

import android.app.PendingIntent
import android.content.Context

import androidx.core.app.NotificationCompat

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.BuildUtils

class LoggedOutNotification(context: Context) : Notification {

    override val id: Int
        get() = -120
    override val tag: String
        get() = "LoggedOutNotification"
    private val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, "com.selrofen.pro.server")
    override val notification: android.app.Notification
        get() {
            return builder.build()
        }

    init {
        val appName = context.getString(R.string.app_name)
        val contentTitle = context.getString(R.string.notification_title_failed_login)
        val contentText = context.getString(R.string.notification_content_logged_out)
        val buildFlavorText = BuildUtils.getBuildFlavorText()

        // The expanded view shows the title together with the logged-out text as summary text; no
        // separate big body text is set.
        val bigTextStyle =
            NotificationCompat.BigTextStyle().setBigContentTitle(contentTitle).setSummaryText(contentText)
        // One PendingIntent serves as both the content intent and the action's intent, so tapping
        // either one restarts the app.
        val pendingIntent = RestartAppReceiver.getRestartIntent(context)
        val actionLabel = context.getString(R.string.notification_action_restart_app)
        val action = NotificationCompat.Action.Builder(R.drawable.ic_notification_logo, actionLabel, pendingIntent).build()
        builder.apply {
            setDefaults(android.app.Notification.DEFAULT_ALL)
            setSmallIcon(R.drawable.ic_notification_logo)
            setContentTitle(contentTitle)
            setContentText(contentText)
            setSubText(buildFlavorText)
            // Ticker text repeats the content so accessibility services can announce it.
            setTicker(contentText)
            setStyle(bigTextStyle)
            setContentIntent(pendingIntent)
            addAction(action)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_EVENT)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setAutoCancel(true)
            // Reposting under the same id and tag does not alert again.
            setOnlyAlertOnce(true)
            build()
        }
    }
}
