/*
 * Implements the messaging layer's NotificationManager for the app. Incoming messages are counted
 * per conversation in concurrent maps, and each conversation gets its own notification keyed by
 * its id's hash. Every change to the counts reposts or cancels the GroupedMessageNotification
 * summary, which holds their sum. Failed sends follow the same pattern with their own counts and a
 * summary created on demand. Device-add, account-takeover and login results become
 * NotificationEvents on the core event bus, while calls, server notices and logouts are posted as
 * system notifications.
 */
package com.selrofen.enterprise.notifications

import android.app.NotificationChannel
import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.selrofen.contacts.Contact
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.settings.PreferenceUtil
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.SelrofenFCMLoginWorker
import com.selrofen.messaging.NotificationManager
import com.selrofen.networking.websockets.AtoEvent
import com.selrofen.networking.websockets.DeviceAddEvent
import com.selrofen.registration.LoginResult
import com.selrofen.registration.LogoutEvent

import java.util.concurrent.ConcurrentHashMap

import timber.log.Timber

/**
 * The app's [NotificationManager]: posts the system notifications for messages, calls, server
 * notices and logouts, and turns core events into [NotificationEvent]s on the event bus. Creating
 * it installs the notification channels.
 */
class SelrofenNotificationManager(private val context: Context) : NotificationManager {

    /**
     * Compat wrapper used for every post and cancel; the channels are created through the platform
     * manager instead.
     */
    private val systemManager = NotificationManagerCompat.from(context)

    /** Unread count and newest notified timestamp (micros) per conversation shown. */
    private val convoCounts = ConcurrentHashMap<String, Int>()
    /**
     * Holds the timestamp of the last message notified per conversation, compared against read
     * times in cancelNewMessages.
     */
    private val convoTimestamps = ConcurrentHashMap<String, Long>()
    /**
     * Failed sends per conversation; its keys are the members to cancel and its sum is the failure
     * summary's count.
     */
    private val failedCounts = ConcurrentHashMap<String, Int>()

    /**
     * One summary object is reused for the life of the manager; only its count changes before each
     * repost.
     */
    private val groupedMessages = GroupedMessageNotification(context)
    /**
     * Created on the first failed send and dropped again when the failure summary is dismissed.
     */
    private var groupedFailed: GroupedFailedMessageNotification? = null

    init {
        installChannels()
    }

    private fun installChannels() {
        // Without the system service no channel is created and the method returns early.
        val manager = context.getSystemService(android.app.NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_CHAT,
                context.getString(R.string.notification_channel_messages_title),
                android.app.NotificationManager.IMPORTANCE_HIGH
            )
        )
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_SERVER,
                context.getString(R.string.notification_channel_server_title),
                android.app.NotificationManager.IMPORTANCE_DEFAULT
            )
        )
        IncomingCallNotification.installIncomingCallChannel(context)
        SelrofenFCMLoginWorker.installNotificationChannel(context)
    }

    /**
     * Every notification is posted under its tag and id, and later cancels must repeat them
     * exactly.
     */
    private fun post(notification: Notification) {
        try {
            systemManager.notify(notification.tag, notification.id, notification.notification)
        } catch (e: SecurityException) {
            // No notification permission: nothing is shown.
            Timber.w(e, "Unable to post ${notification.tag}")
        }
    }

    private fun cancel(tag: String, id: Int) {
        systemManager.cancel(tag, id)
    }

    //region Server, login

    override fun notifyServerMessage(message: String) {
        post(ServerMessageNotification(context, message))
    }

    override fun notifyLoginCompleted(result: LoginResult) {
        // Signed in again: the logged-out notice has done its part.
        if (result.success) cancelLoginNotifications()
        // The event is posted for failed logins as well as successful ones.
        SelrofenCore.postEvent(LoginCompletedNotificationEvent(result))
    }

    /**
     * Only these three event types do anything; any other is logged and dropped.
     */
    override fun notify(event: Any) {
        when (event) {
            is DeviceAddEvent -> SelrofenCore.postEvent(
                DeviceAddRequestNotificationEvent(event.showRequest, event.acceptMessageBackup, event.newDevicePublicKey)
            )
            is AtoEvent -> SelrofenCore.postEvent(AtoVerifyNotificationEvent(event.code, event.hideRequest))
            is LogoutEvent -> post(LoggedOutNotification(context))
            else -> Timber.d("No notification for event ${event::class.java.simpleName}")
        }
    }

    /**
     * Removes the logged-out notice once the user is at the login screen or signed in again.
     */
    override fun cancelLoginNotifications() {
        // Removes something only if LoggedOutNotification was posted under this same tag and id.
        cancel("LoggedOutNotification", -120)
    }

    /**
     * Removes the notifications that stand for the app while it is away: messages and failed sends.
     */
    override fun cancelExternalNotifications() {
        // Clears the messages and their summary first, then the failure summary, then each failed
        // member by its conversation hash, before forgetting the counts.
        cancelNewMessages()
        onErrorGroupDismissed()
        failedCounts.keys.forEach { cancel(FAILED_TAG, it.hashCode()) }
        failedCounts.clear()
    }

    //endregion

    //region Messages

    override fun notifyNewMessage(convo: SelrofenConvoInterface, message: SelrofenMessageInterface) {
        // In front, a message is notified only with in-app notifications on.
        if (!App.appContext.lifecycleMonitor.isBackground && !PreferenceUtil.isInAppNotificationsEnabled(context)) return
        val vGroupID = convo.vGroupID
        // A conversation with two notified messages goes to 3; the summary then shows the sum over
        // all conversations, e.g. 3 plus 2 elsewhere gives 5.
        val count = (convoCounts[vGroupID] ?: 0) + 1
        convoCounts[vGroupID] = count
        // Overwritten with each message, so it holds the last notified message's time rather than
        // a maximum.
        convoTimestamps[vGroupID] = message.fullTimestampMicros()
        post(ConvoMessageNotification(context, convo, message, count))
        updateMessageUnreadCount(convoCounts.values.sum())
    }

    override fun addNewMessageReply(convo: SelrofenConvoInterface, message: SelrofenMessageInterface) {
        // Reposting silently ends the reply's progress state on a shown conversation notification.
        val count = convoCounts[convo.vGroupID] ?: return
        post(ConvoMessageNotification(context, convo, message, count, silent = true))
    }

    override fun cancelNewMessages(convo: SelrofenConvoInterface, timestamp: Long) {
        // E.g. with a newest timestamp of 5000, a read at 4000 keeps the notification, while a
        // read at 5000 or -1 clears it; an untracked conversation returns here.
        val newest = convoTimestamps[convo.vGroupID] ?: return
        // A negative timestamp clears the conversation; otherwise only a read reaching the newest
        // notified message does.
        if (timestamp < 0 || timestamp >= newest) {
            cancelConvo(convo.vGroupID)
        }
    }

    override fun cancelNewMessages() {
        // Each member is cancelled by the hash of its key before the maps are cleared, and then
        // the summary goes too.
        convoCounts.keys.forEach { cancel(ConvoMessageNotification.TAG, it.hashCode()) }
        convoCounts.clear()
        convoTimestamps.clear()
        cancel(groupedMessages.tag, groupedMessages.id)
    }

    override fun cancelNewMessage(convo: SelrofenConvoInterface, message: SelrofenMessageInterface) {
        val count = convoCounts[convo.vGroupID] ?: return
        // A count of 3 becomes 2 and is reposted silently with the given message; a count of 1
        // removes the conversation entirely.
        if (count <= 1) {
            cancelConvo(convo.vGroupID)
        } else {
            convoCounts[convo.vGroupID] = count - 1
            post(ConvoMessageNotification(context, convo, message, count - 1, silent = true))
            updateMessageUnreadCount(convoCounts.values.sum())
        }
    }

    override fun cancelNewMessageReply(convo: SelrofenConvoInterface, message: SelrofenMessageInterface) {
        // Handled exactly like the removal of an ordinary message.
        cancelNewMessage(convo, message)
    }

    override fun updateMessageUnreadCount(unreadCount: Int) {
        // A zero total or no tracked conversation removes every message notification, summary
        // included; cancelConvo ends here when its last conversation is gone.
        if (unreadCount <= 0 || convoCounts.isEmpty()) {
            cancelNewMessages()
            return
        }
        groupedMessages.updateUnreadCount(unreadCount)
        post(groupedMessages)
    }

    /**
     * Removes one conversation's notification and updates the summary.
     */
    fun cancelConvo(vGroupID: String) {
        // Cancels with the same tag and hash that ConvoMessageNotification is posted under, then
        // drops both map entries before recounting.
        cancel(ConvoMessageNotification.TAG, vGroupID.hashCode())
        convoCounts.remove(vGroupID)
        convoTimestamps.remove(vGroupID)
        updateMessageUnreadCount(convoCounts.values.sum())
    }

    /**
     * The user swiped the message summary away: the members go with it.
     */
    fun onMessageGroupDismissed() {
        cancelNewMessages()
    }

    fun onErrorGroupDismissed() {
        // Only the summary is cancelled; failedCounts keeps its entries, so the next failure's
        // summary also counts earlier ones until cancelExternalNotifications clears them.
        groupedFailed?.let { cancel(it.tag, it.id) }
        groupedFailed = null
    }

    override fun notifyFailedMessageError(convo: SelrofenConvoInterface, message: SelrofenMessageInterface) {
        val vGroupID = convo.vGroupID
        failedCounts[vGroupID] = (failedCounts[vGroupID] ?: 0) + 1
        val text = if (convo.isPrivateChat) {
            context.getString(R.string.notification_message_send_failure, convo.name)
        } else {
            context.getString(R.string.notification_message_send_failure_room, convo.name)
        }
        // Built inline on the chat channel and grouped under the failure summary's key.
        val member = NotificationCompat.Builder(context, CHANNEL_CHAT).apply {
            setSmallIcon(R.drawable.ic_notification_logo)
            setContentTitle(context.getString(R.string.notification_failed_send_message_title))
            setContentText(text)
            setSubText(BuildUtils.getBuildFlavorText())
            setGroup(GroupedFailedMessageNotification::class.simpleName)
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setCategory(NotificationCompat.CATEGORY_ERROR)
            setAutoCancel(true)
        }.build()
        // Tagged FAILED_TAG with the conversation hash, so each conversation shows one failure
        // notice and later failures replace it.
        post(object : Notification {
            override val id = vGroupID.hashCode()
            override val tag = FAILED_TAG
            override val notification = member
        })
        val summary = groupedFailed ?: GroupedFailedMessageNotification(context).also { groupedFailed = it }
        // The summary count is the sum over conversations, e.g. 2 failures in one and 1 in another
        // give 3.
        summary.updateUnreadCount(failedCounts.values.sum())
        post(summary)
    }

    override fun notifyCriticalUploadError(lastSeenMSN: Long, currentMSN: Long) {
        // Nothing is shown to the user; the two MSNs go only to the log and a bug report.
        Timber.e("Critical upload error, last seen MSN: $lastSeenMSN, current MSN: $currentMSN")
        SelrofenBugReporter.report(
            IllegalStateException("Critical upload error, last seen MSN: $lastSeenMSN, current MSN: $currentMSN")
        )
    }

    //endregion

    //region Calls

    override fun notifyIncomingCall(convo: SelrofenConvoInterface, caller: SelrofenUserInterface, version: Long) {
        val callerName = caller.primaryName ?: ""
        // Private chats show only the caller's name, while rooms add the room name in parentheses,
        // as in "Caller (Room)"; a caller without a name shows as empty.
        val description = if (convo.isPrivateChat) callerName else "$callerName (${convo.name})"
        post(IncomingCallNotification(context, convo.vGroupID, description))
    }

    override fun cancelIncomingCall() {
        // The tag and id must be those IncomingCallNotification posts under, or nothing is
        // removed.
        cancel("IncomingCallNotification", -60)
    }

    override fun notifyBackgroundCall(convo: SelrofenConvoInterface, eventID: String, startTime: Long, isInitiator: Boolean) {
        // Posted on the server channel as an ongoing notification that alerts once, with a
        // chronometer counting from the start time.
        val notification = NotificationCompat.Builder(context, CHANNEL_SERVER).apply {
            setSmallIcon(R.drawable.ic_call_white)
            setContentTitle(convo.name)
            setContentText(context.getString(R.string.app_name))
            setSubText(BuildUtils.getBuildFlavorText())
            setOngoing(true)
            setOnlyAlertOnce(true)
            setUsesChronometer(true)
            // The call's start time, in milliseconds.
            setWhen(startTime)
            setCategory(NotificationCompat.CATEGORY_CALL)
        }.build()
        post(object : Notification {
            // A fixed tag and id mean there is at most one background call notification, and a new
            // call replaces it.
            override val id = BACKGROUND_CALL_ID
            override val tag = BACKGROUND_CALL_TAG
            override val notification = notification
        })
    }

    override fun cancelBackgroundCall() {
        cancel(BACKGROUND_CALL_TAG, BACKGROUND_CALL_ID)
    }

    //endregion

    override fun notifyContactsFound(contacts: List<Pair<Contact, SelrofenUserInterface?>>) {
        // The main screen shows the count in its contacts found banner (sticky: it may open later).
        val found = contacts.count { it.second != null }
        Timber.i("Contact finder matched $found of ${contacts.size} contacts")
        // Sticky, so a screen that registers later still receives the last count, e.g. 4 when 4 of
        // 10 contacts matched a user.
        SelrofenCore.eventBus.postSticky(ContactsFoundEvent(found))
    }

    /** Contacts of the phone book found on the network, for the main screen's banner. */
    class ContactsFoundEvent(val contactCount: Int)

    companion object {
        /**
         * Must equal the channel string ConvoMessageNotification builds with, so message
         * notifications land on this channel.
         */
        const val CHANNEL_CHAT = "com.selrofen.pro.chat"
        const val CHANNEL_SERVER = "com.selrofen.pro.server"
        private const val FAILED_TAG = "FailedMessageNotification"
        private const val BACKGROUND_CALL_TAG = "BackgroundCallNotification"
        /**
         * A fixed id for the single background call notification, used for both the post and the
         * cancel.
         */
        private const val BACKGROUND_CALL_ID = -70
    }
}
