/*
 * Builds the system notification for one conversation's unread messages, with all the work done in
 * the constructor. The text is masked: it names only the sender, the kind of content and, for
 * rooms, the room name. The notification gets an open intent plus reply and mark-read actions that
 * broadcast to MessageActionReceiver with the conversation id, and it joins the message group.
 */
package com.selrofen.enterprise.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput

import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.selrofen.SelrofenMsgClass
import com.selrofen.enterprise.R
import com.selrofen.enterprise.dashboard.DashboardListActivity
import com.selrofen.enterprise.util.BuildUtils

/**
 * One conversation's new messages, a member of the [GroupedMessageNotification] group, with reply
 * and mark-read actions. The content is masked: it names the sender and the kind of message only.
 */
class ConvoMessageNotification(
    context: Context,
    convo: SelrofenConvoInterface,
    message: SelrofenMessageInterface,
    unreadCount: Int,
    silent: Boolean = false
) : Notification {

    /**
     * Posted and cancelled under TAG with the conversation id's hash, so a later post for the same
     * conversation replaces this one.
     */
    override val id: Int = convo.vGroupID.hashCode()
    override val tag: String
        get() = TAG
    override val notification: android.app.Notification

    init {
        val vGroupID = convo.vGroupID
        // A message without a sender shows an empty name.
        val sender = message.sender?.primaryName ?: ""
        val contentType = context.getString(
            if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) R.string.notification_content_type_file
            else R.string.notification_content_type_message
        )
        val contentText = if (convo.isPrivateChat) {
            context.getString(R.string.notification_message_masked_chat, sender, contentType)
        } else {
            context.getString(R.string.notification_message_masked_room, sender, contentType, convo.name)
        }
        val openIntent = Intent(context, DashboardListActivity::class.java).apply {
            // A fresh action each time makes the open intent differ from earlier ones, so request
            // code 0 still yields a new PendingIntent rather than reusing an old one.
            action = System.currentTimeMillis().toString()
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        val pendingIntent = PendingIntent.getActivity(
            context, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        val replyLabel = context.getString(R.string.notification_action_reply)
        // The typed reply is stored under this key, which MessageActionReceiver reads back.
        val remoteInput = RemoteInput.Builder(MessageActionReceiver.KEY_TEXT_REPLY).setLabel(replyLabel).build()
        val replyAction = NotificationCompat.Action.Builder(
            R.drawable.ic_notification_logo, replyLabel, MessageActionReceiver.getReplyIntent(context, vGroupID)
        ).addRemoteInput(remoteInput).setAllowGeneratedReplies(false).build()
        val markReadAction = NotificationCompat.Action.Builder(
            R.drawable.ic_notification_logo,
            context.getString(R.string.notification_action_mark_read),
            MessageActionReceiver.getMarkReadIntent(context, vGroupID)
        ).build()

        // The same channel id as SelrofenNotificationManager.CHANNEL_CHAT, the high-importance
        // messages channel it installs.
        notification = NotificationCompat.Builder(context, "com.selrofen.pro.chat").apply {
            setDefaults(android.app.Notification.DEFAULT_ALL)
            setSmallIcon(R.drawable.ic_notification_logo)
            setContentTitle(context.getString(R.string.notification_new_message_title))
            setContentText(contentText)
            setSubText(BuildUtils.getBuildFlavorText())
            setNumber(unreadCount)
            // Message timestamps are in microseconds and setWhen takes milliseconds, so 1_000_000
            // µs becomes 1_000 ms.
            setWhen(message.fullTimestampMicros() / 1000)
            setContentIntent(pendingIntent)
            addAction(replyAction)
            addAction(markReadAction)
            // Same key as the summary so this falls under GroupedMessageNotification.
            setGroup(GroupedMessageNotification::class.simpleName)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_MESSAGE)
            // Private visibility hides the content on a secure lock screen.
            setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
            setAutoCancel(true)
            // Silent reposts, such as count changes and replies, update the notification without
            // sound or vibration.
            setSilent(silent)
        }.build()
    }

    companion object {
        const val TAG = "ConvoMessageNotification"
    }
}
