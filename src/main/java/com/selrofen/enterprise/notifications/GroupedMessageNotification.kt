/*
 * Builds the group-summary notification for new incoming messages. Its structure matches the
 * failed-message summary: a retained builder, a notification property rebuilt on every read, and a
 * dashboard content intent. Messenger builds add a tab selection to the launch intent.
 * updateUnreadCount rewrites the text and badge number, and it compares the new count with the
 * last one stored to decide whether the next post should alert.
 */
package com.selrofen.enterprise.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.selrofen.enterprise.R
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.util.BuildUtils

class GroupedMessageNotification(
    private val context: Context,
    private var unreadCount: Int = 0
) : Notification, MessageNotification {

    override val id: Int
        get() = -10
    override val tag: String
        get() = "GroupedMessageNotification"

    private val builder: NotificationCompat.Builder =
        NotificationCompat.Builder(context, "com.selrofen.pro.chat")
    override val notification: android.app.Notification
        get() {
            return builder.build()
        }

    init {
        val appName = context.getString(R.string.app_name)
        val buildFlavorText = BuildUtils.getBuildFlavorText()
        val contentTitle = context.getString(R.string.notification_new_messages_title)
        val contentText =
            context.getString(R.string.notification_anonymous_with_count, unreadCount)
        val notificationIntent = Intent(context, DashboardListActivity::class.java).apply {
            action = System.currentTimeMillis().toString()
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
            // Only messenger builds ask the dashboard to open a particular tab, index 1; other
            // builds send no extra.
            if (BuildUtils.isMessengerBuild()) {
                putExtra("selectedTab", 1)
            }
        }

        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // Swiping the summary away fires this receiver intent so the whole group can be treated as
        // dismissed.
        val dismissGroupIntent = MessageActionReceiver.getDismissGroupIntent(context)
        builder.apply {
            setDefaults(android.app.Notification.DEFAULT_ALL)
            setSmallIcon(R.drawable.ic_notification_logo)
            setContentTitle(contentTitle)
            setContentText(contentText)
            setSubText(buildFlavorText)
            setNumber(unreadCount)
            setContentIntent(pendingIntent)
            setDeleteIntent(dismissGroupIntent)
            setGroup(GroupedMessageNotification::class.simpleName)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_MESSAGE)
            setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            setAutoCancel(true)
            setGroupSummary(true)
            build()
        }
    }

    override fun updateUnreadCount(unreadCount: Int) {
        val contentText = context.getString(R.string.notification_anonymous_with_count, unreadCount)
        builder.setContentText(contentText)
        builder.setNumber(unreadCount)

        // Play sound only if new incoming message
        if (this.unreadCount > unreadCount) {
            // The count dropped, for example from 5 to 3, which means messages were read rather
            // than received, so the next post stays silent.
            builder.setSilent(true)
        } else {
            // An equal or higher count, for example 3 to 3 or 3 to 4, lets the next post alert
            // again.
            builder.setSilent(false)
        }
        // The stored count becomes the baseline for the next comparison; it starts at the
        // constructor value, which defaults to 0.
        this.unreadCount = unreadCount
    }
}
