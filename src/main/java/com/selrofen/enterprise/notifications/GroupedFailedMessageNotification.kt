/*
 * Builds a high-priority group-summary notification that reports how many messages failed to send.
 * The constructor's count is written into the content text and badge number once, in init, and the
 * builder is kept as a field. Each read of notification builds a new Notification from that
 * builder, so changes made by updateUnreadCount show up only when notification is read again and
 * posted. Tapping opens the dashboard, and swiping the notification away fires the receiver's
 * dismiss-error-group intent.
 */
package com.selrofen.enterprise.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.selrofen.enterprise.R
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.util.BuildUtils

class GroupedFailedMessageNotification(
    private val context: Context,
    private var unreadCount: Int = 0
) : Notification, MessageNotification {

    /**
     * The id and tag are the same for every instance, so posting a new instance under this id and
     * tag replaces the earlier summary instead of adding another one.
     */
    override val id: Int
        get() = -140
    override val tag: String
        get() = "GroupedFailedMessageNotification"

    private val builder: NotificationCompat.Builder =
        NotificationCompat.Builder(context, "com.selrofen.pro.chat")
    /**
     * The notification is rebuilt on every read, so it always reflects the latest content text and
     * number set on the builder.
     */
    override val notification: android.app.Notification
        get() {
            return builder.build()
        }

    init {
        val appName = context.getString(R.string.app_name)
        val buildFlavorText = BuildUtils.getBuildFlavorText()
        val contentTitle = context.getString(R.string.notification_failed_send_message_title)
        val contentText =
            context.getString(R.string.notification_failed_messaage_count, unreadCount)
        val notificationIntent = Intent(context, DashboardListActivity::class.java).apply {
            // A unique action makes each new intent unequal under Intent.filterEquals, so it gets
            // its own PendingIntent even though the request code is always 0.
            action = System.currentTimeMillis().toString()
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val dismissErrorGroupIntent = MessageActionReceiver.getDismissErrorGroupIntent(context)
        builder.apply {
            setDefaults(android.app.Notification.DEFAULT_ALL)
            setSmallIcon(R.drawable.ic_notification_logo)
            setContentTitle(contentTitle)
            setContentText(contentText)
            setSubText(buildFlavorText)
            setNumber(unreadCount)
            setContentIntent(pendingIntent)
            setDeleteIntent(dismissErrorGroupIntent)
            // The group key is the class's simple name, and setGroupSummary below makes this
            // notification the summary for that group.
            setGroup(GroupedFailedMessageNotification::class.simpleName)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_MESSAGE)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setAutoCancel(true)
            setGroupSummary(true)
            build()
        }
    }

    /**
     * The unread count is formatted into the content text and set as the badge number; for
     * example, 3 gives the text for 3 and number 3. The change appears only after notification is
     * read and posted again.
     */
    override fun updateUnreadCount(unreadCount: Int) {
        val contentText = context.getString(R.string.notification_failed_messaage_count, unreadCount)
        builder.setContentText(contentText)
        builder.setNumber(unreadCount)
    }
}
