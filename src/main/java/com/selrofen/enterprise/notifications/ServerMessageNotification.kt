/*
 * Builds one Android notification that shows a message sent by the server, with the app name as
 * title and the message as text, ticker and expanded text. The notification is built once in the
 * initializer and exposed through the Notification interface with a fixed id and tag. Tapping it
 * sends the restart intent, swiping it away sends the dismiss intent, and auto-cancel removes it
 * after a tap.
 */
package com.selrofen.enterprise.notifications

import android.content.Context

import androidx.core.app.NotificationCompat

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.BuildUtils

/**
 * A notice sent by the server (a switchboard alert or a push with a message), shown as is.
 */
class ServerMessageNotification(context: Context, message: String) : Notification {

    /**
     * The id is a constant, so a second message posted with the same id and tag replaces the one
     * already shown instead of adding another.
     */
    override val id: Int
        get() = -20
    override val tag: String
        get() = "ServerMessageNotification"
    override val notification: android.app.Notification

    init {
        val appName = context.getString(R.string.app_name)
        // On Android 8 and later, the system shows a notification only if a channel with this id
        // has already been created.
        notification = NotificationCompat.Builder(context, "com.selrofen.pro.server").apply {
            setDefaults(android.app.Notification.DEFAULT_ALL)
            setSmallIcon(R.drawable.ic_notification_logo)
            setContentTitle(appName)
            setContentText(message)
            setSubText(BuildUtils.getBuildFlavorText())
            setTicker(message)
            // BigTextStyle lets a long message be read in full when the notification is expanded;
            // the plain content text is cut to one line.
            setStyle(NotificationCompat.BigTextStyle().bigText(message))
            setContentIntent(RestartAppReceiver.getRestartIntent(context))
            setDeleteIntent(MessageActionReceiver.getDismissAnonymousIntent(context))
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_MESSAGE)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setAutoCancel(true)
        }.build()
    }
}
