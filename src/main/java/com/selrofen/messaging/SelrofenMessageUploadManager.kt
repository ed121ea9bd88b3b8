package com.selrofen.messaging

import android.content.Context
import com.google.protobuf.InvalidProtocolBufferException
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenServerConfiguration
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.messaging.pending.PendingAction
import com.lanbetro.messaging.pending.PendingActionUpdateEvent
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.files.FileManager
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.proto.MessageProto
import com.selrofen.proto.SwitchboardProto
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import com.selrofen.util.CentralizedRoomStateManager
import com.selrofen.util.Optional
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.toFile
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

class SelrofenMessageUploadManager constructor(
    private val context: Context,
    private val appClock: SelrofenAppClock,
    private val convoRepository: ConvoRepository,
    private val messageRepository: MessageRepository,
    private val fileManager: FileManager,
    private val switchboard: SwitchboardConnection,
    private val session: Session,
    private val roomStateManager: CentralizedRoomStateManager,
    private val serverConfig: SelrofenServerConfiguration?
): MessageUploadManager {
    companion object {
        private const val DELAY_FAIL_RESEND = 1000
        /**
         * One day, 86400 seconds.
         */
        val RETRYABLE_MESSAGE_WINDOW_SECONDS = TimeUnit.DAYS.toSeconds(1)
    }

    private var enableSwitchboardUploads = false
    private var sawNetworkError: Boolean = false
    override val uploadState = MutableStateFlow(Pair(false, MessageUploadParams("")))

    private val savePipeline = SelrofenMessageSavePipeline(
        ::generateAndSaveMessage,
        ::processSavedMessage
    )
    private val sendPipeline = SelrofenMessageSendPipeline(
        ::sendMessage,
        ::processSentMessage
    )
    private val pendingActionDisposable = ConcurrentHashMap<String, Disposable>()
    private val resendMessageStartTime = ConcurrentHashMap<Int, Long>()
    private val resendMessageDelayType = listOf(
        SelrofenMsgClass.SELROFEN_MSGCLASS_TXT,
        SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION,
        SelrofenMsgClass.SELROFEN_MSGCLASS_FILE
    )

    init {
        Timber.d("Initializing SelrofenMessageUploadManager")
    }

    private fun parseSecureLinks(text: String): ArrayList<String> {
        val secureLinks = ArrayList<String>()

        // Both patterns follow the same flag, so escaped and plain link forms are never mixed in
        // one parse.
        val pattern = if (SelrofenCore.enableEscapeLink) {
            MessageUploadManager.ESCAPE_SECURE_LINK_REGEX
        } else {
            MessageUploadManager.SECURE_LINK_REGEX
        }
        val markdownPattern = if (SelrofenCore.enableEscapeLink) {
            MessageUploadManager.MARKDOWN_ESCAPE_SECURE_LINK_REGEX
        } else {
            MessageUploadManager.MARKDOWN_SECURE_LINK_REGEX
        }

        // Plain links are only collected when no markdown link was found
        var bMarkdown = false
        // Group 4 of the markdown pattern holds the link target; a match whose group 4 is empty
        // adds nothing and does not count as a markdown link.
        var matcher: Matcher = markdownPattern.matcher(text)
        while(matcher.find()) {
            matcher.group(4)?.let {
                secureLinks.add(it)
                bMarkdown = true
            }
        }

        // When the text has at least one markdown secure link, bare links are skipped, so the
        // target inside a markdown link is never collected twice.
        if (!bMarkdown) {
            matcher = pattern.matcher(text)
            while(matcher.find()) {
                secureLinks.add(matcher.group())
            }
        }
        return secureLinks
    }

    /**
     * Queuing is synchronized so messages enter the save pipeline one at a time, in call order.
     */
    @Synchronized
    private fun queueMessage(params: MessageUploadParams) {
        Timber.d("Queuing message")
        savePipeline.saveMessage(params)
    }

    /**
     * Both failure and save-only end here with cleanup and a state update; only a successful,
     * sendable save goes on to the send pipeline.
     */
    private fun processSavedMessage(success: Boolean, params: MessageUploadParams) {
        if (!success) {
            Timber.e("Failed to generate and save message")
            cleanupPendingActions(params)
            uploadState.value = Pair(success, params)
            return
        }

        if (params.isSaveOnly) {
            Timber.i("Message is marked for save only, skipping send")
            cleanupPendingActions(params)
            uploadState.value = Pair(success, params)
            return
        }

        Timber.i("Queuing message for send")
        sendPipeline.sendMessage(params)
    }

    private fun sendMessage(params: MessageUploadParams):Boolean {
        // Callers must set composeContext before a message reaches the send pipeline; a null
        // context throws here.
        val message = params.composeContext!!.outboxMessage
        // Retryable messages older than the retry window are failed and saved instead of sent, so
        // an old outbox entry is not delivered late.
        if (isRetryableMessageType(message)) {
            if (isMessageRetryWindowExpired(message!!.msgSentTimestamp)) {
                Timber.e("Unable to resend message, message is expired")
                markMessageAsFailed(message, save = true, notify = true)
                cleanupPendingActions(params)
                return false
            }
        }

        // With no Switchboard connection the message is marked failed and dismissed at once;
        // nothing here waits for a reconnect.
        if (!switchboard.isConnected) {
            Timber.e("Unable to send message, Switchboard is not connected")
            val failedMessage = params.composeContext!!.outboxMessage
            markMessageAsFailed(failedMessage, save = true, notify = true, dismiss = true)
            cleanupPendingActions(params)
            return false
        }

        // Only real resends of text, location or file messages record a start time, keyed by the
        // resend ID.
        if (!params.isSaveOnly && params.resendMessageID > 0) {
            if (resendMessageDelayType.contains(params.composeContext!!.outboxMessage.msgClass)) {
                resendMessageStartTime[params.resendMessageID] = System.currentTimeMillis()
            }
        }

        Timber.i("Uploading message")
        var bUploadSuccess = false
        // Any exception from validation or upload is reported and turned into a false result, so
        // the send pipeline always gets a Boolean back.
        try {
            bUploadSuccess = validateAndUploadMessage(params)
        } catch (ex: Exception) {
            Timber.e("Error while sending message")
            SelrofenBugReporter.report(ex)
        }
        return bUploadSuccess
    }

    /**
     * Pending actions are cleared only on failure; on success they stay for the send confirmation
     * path to settle.
     */
    private fun processSentMessage(success: Boolean, params: MessageUploadParams) {
        if (!success) {
            cleanupPendingActions(params)
        }

        uploadState.value = Pair(success, params)
    }

    /**
     * Only reaction messages carry pending actions here; every other message type is a no-op.
     */
    private fun cleanupPendingActions(params: MessageUploadParams) {
        if (params.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE) {
            val reactionMessage = params.messagePayload.reactionMessage
            val actionType = if (reactionMessage.added) {
                PendingAction.ActionType.ADD_REACTION
            } else {
                PendingAction.ActionType.REMOVE_REACTION
            }
            // This blocks the calling thread until the target message is loaded; a missing message
            // leaves nothing to clear.
            val message = messageRepository.getMessage(reactionMessage.messageID).blockingGet().value
            if (message != null) {
                removePendingAction(message, actionType, reactionMessage.identifier, false)
            }
        }
    }

    private fun getPendingActionTag(
        messageID: String,
        actionType: PendingAction.ActionType,
        targetId: String
    ): String {
        // Example: message "m1", ADD_REACTION, target "t9" gives "m1::ADD_REACTION::t9", one key
        // per message, action and target.
        return "$messageID::${actionType.name}::$targetId"
    }

    private fun addPendingActionAsync(
        messageID: String,
        actionType: PendingAction.ActionType,
        targetId: String
    ) {
        // UNKNOWN actions are never tracked, so no lookup is started for them.
        if (actionType == PendingAction.ActionType.UNKNOWN) {
            return
        }

        val pendingActionTag = getPendingActionTag(messageID, actionType, targetId)

        val disposable = messageRepository.getMessage(messageID)
            .subscribeOn(Schedulers.io())
            .subscribe(
                { optional: Optional<*> ->
                    val message = optional.value as SelrofenMessageInterface?
                    if (message != null) {
                        addPendingAction(message, actionType, targetId)
                    }
                },
                { e: Throwable ->
                    Timber.e(e)
                }
            )

        // A newer lookup for the same message, action and target replaces any earlier one still
        // running, so only the latest subscription is tracked and the older one cannot add a
        // duplicate pending action.
        pendingActionDisposable[pendingActionTag]?.run {
            if (!isDisposed) {
                this.dispose()
            }
        }
        pendingActionDisposable[pendingActionTag] = disposable
    }

    private fun addPendingAction(
        message: SelrofenMessageInterface,
        actionType: PendingAction.ActionType,
        targetId: String
    ) {
        if (actionType == PendingAction.ActionType.UNKNOWN) {
            return
        }

        Timber.d("Adding new pending action to ${message.srvMsgID} for targetId $targetId: ${actionType.name}")
        // A new list is built and assigned rather than changing the existing one, so the setter
        // sees a changed value before the save.
        val pendingActions = mutableListOf<PendingAction>().apply {
            addAll(message.pendingActions)
            add(PendingAction(actionType, targetId))
        }
        // The message is saved before the event is posted, so listeners reading from storage see
        // the new action.
        message.pendingActions = pendingActions
        message.save()

        SelrofenCore.postEvent(
            PendingActionUpdateEvent(
                message.srvMsgID,
                actionType,
                targetId,
                true
            )
        )
    }

    private fun removePendingAction(
        message: SelrofenMessageInterface,
        actionType: PendingAction.ActionType,
        targetId: String,
        sendSuccess: Boolean
    ) {
        val pendingActionTag = getPendingActionTag(message.srvMsgID, actionType, targetId)
        // Dispose and drop any tracked subscription for this pending action
        pendingActionDisposable[pendingActionTag]?.let { disposable ->
            if (!disposable.isDisposed) {
                Timber.d("Disposing pending action for tag: $pendingActionTag")
                disposable.dispose()
            }
            // The entry is dropped even if already disposed, so the map does not grow with
            // finished subscriptions.
            pendingActionDisposable.remove(pendingActionTag)
        }

        Timber.d("Removing pending action to ${message.srvMsgID} for targetId $targetId: ${actionType.name}, success: $sendSuccess")
        // Every entry with this type and target is removed, including duplicates.
        val pendingActions = message.pendingActions.filterNot {
            it.type == actionType && it.targetId == targetId
        }
        message.pendingActions = pendingActions
        message.save()

        SelrofenCore.postEvent(
            PendingActionUpdateEvent(
                message.srvMsgID,
                actionType,
                targetId,
                false,
                sendSuccess
            )
        )
    }

    override fun onReceiveLogonPacket(logon: SwitchboardProto.SwitchboardMessage.Logon) {
        // The upload flag changes only when the server sends it; a logon without it keeps the
        // previous setting.
        if (logon.hasFeatureFlags() && logon.featureFlags.hasMessageUpload()) {
            Timber.i("Enabling Switchboard message uploads: ${logon.featureFlags.messageUpload}")
            enableSwitchboardUploads = logon.featureFlags.messageUpload
        }

        // Handshake
        if (logon.hasLastReceivedClientMsn()) {
            processUploadHandshake(logon.lastReceivedClientMsn)
        }
    }

    @Throws(InvalidProtocolBufferException::class)
    override fun onReceiveSendConfirmationPacket(sendConfirmation: SwitchboardProto.SwitchboardMessage.SendMessageConfirmation) {
        processSendConfirmation(sendConfirmation)
    }

    override fun sendTextMessage(
        params: UploadMessageParams,
        message: String,
        userMentions: List<MessageProto.MessageBody.Text.MentionMsg>,
        markdownVersion: Long
    ) {
        // Each send wraps the caller's params in a new MessageUploadParams before filling the
        // payload.
        val messageUploadParams = MessageUploadParams(params)

        val messageBody = MessageProto.MessageBody.Text.newBuilder().apply {
            text = message
            addAllMentionList(userMentions)
            setMarkdownVersion(markdownVersion)
        }.build()
        messageUploadParams.messagePayload.text = messageBody
        messageUploadParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_TXT

        queueMessage(messageUploadParams)
    }

    override fun sendFileMessage(params: UploadMessageParams) {
        val messageUploadParams = MessageUploadParams(params)

        // A null fileUploadParams leaves the file payload null.
        messageUploadParams.messagePayload.file =
            messageUploadParams.fileUploadParams?.toFile(context)
        messageUploadParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE

        queueMessage(messageUploadParams)
    }

    override fun sendControlMessage(
        params: UploadMessageParams,
        controlMessage: MessageProto.MessageBody.Control
    ) {
        val messageUploadParams = MessageUploadParams(params)

        // No messageType is set here, so control messages keep whatever type the params already
        // carry.
        messageUploadParams.messagePayload.control = controlMessage

        queueMessage(messageUploadParams)
    }
}
