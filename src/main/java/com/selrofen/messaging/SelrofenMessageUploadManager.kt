/*
 * Turns requests to send text, files, edits, reactions, calls, locations, verification and
 * room-control messages into saved outbox records, encrypts them for validated recipients and
 * sends them as packets over the switchboard connection. Each send method builds a
 * MessageUploadParams and queues it on the save pipeline. generateAndSaveMessage validates and
 * stores the outbox, and processSavedMessage passes it to the send pipeline. sendMessage then runs
 * validateAndUploadMessage, which validates the recipients, encodes the message and hands it to
 * sendSwitchboardPacket, and processSentMessage publishes the result through uploadState. Later
 * switchboard confirmations and logon handshakes are matched to messages by upload MSN, and each
 * message is marked as succeeded or failed. Instance state ties the steps together:
 * enableSwitchboardUploads set by the logon packet, tracked pending-action subscriptions and
 * resend start times.
 */
package com.selrofen.messaging

import android.content.Context
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.config.SelrofenServerConfiguration
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.pending.PendingAction
import com.lanbetro.messaging.pending.PendingAction.ActionType
import com.lanbetro.messaging.pending.PendingActionUpdateEvent
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.FileParams
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenComposeCtx
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenKeyVerificationStatus
import com.lanbetro.selrofen.SelrofenMemberKeys
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenOutbox
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUser
import com.lanbetro.selrofen.SelrofenUserValidator
import com.lanbetro.selrofen.SelrofenUserValidatorResult
import com.lanbetro.selrofen.SelrofenUserVerificationStatus
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage
import com.lanbetro.util.CoreUtils
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.bugreporter.SelrofenBugReporter
import com.selrofen.bugreporter.Severity
import com.selrofen.bugreporter.report
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.Digest
import com.selrofen.files.FileDecryptionRequest
import com.selrofen.files.FileEncryptionRequest
import com.selrofen.files.FileManager
import com.selrofen.networking.interceptors.UserSuspensionMonitor
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.proto.MessageProto.MessageBody.UploadError
import com.selrofen.proto.MessageProto.MessageBody.UploadError.ErrorCode
import com.selrofen.proto.SwitchboardProto
import com.selrofen.registration.LoginDetails
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import com.selrofen.util.CentralizedRoomStateManager
import com.selrofen.util.Optional
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.addOrRemove
import com.selrofen.util.applyCRSProperties
import com.selrofen.util.copy
import com.selrofen.util.getDecryptedFile
import com.selrofen.util.decryptedFileDirectory
import com.selrofen.util.getEncryptedFile
import com.selrofen.util.isEmpty
import com.selrofen.util.logNetworkError
import com.selrofen.util.toFile
import com.selrofen.utils.HexUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.HashMap
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import java.util.regex.Matcher
import javax.net.ssl.SSLException
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import timber.log.Timber

/**
 * The constructor dependencies are used directly by every stage. serverConfig may be null, and
 * requiresComplianceBot treats a null config as the compliance bot being disabled for enterprise
 * builds.
 */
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
        /**
         * Milliseconds a resend of a text, location or file message stays in SENDING before
         * markMessageAsFailed may report it failed. For example, a resend that fails 400 ms after
         * it started is held for the remaining 600 ms.
         */
        private const val DELAY_FAIL_RESEND = 1000
        /**
         * One day in seconds (86400). isMessageRetryWindowExpired subtracts it from
         * appClock.currentTime and compares the result with a message's sent timestamp, so all
         * three values must be in the same unit.
         */
        val RETRYABLE_MESSAGE_WINDOW_SECONDS = TimeUnit.DAYS.toSeconds(1)
    }

    /**
     * Stays false until a logon packet carries the message-upload feature flag. While it is false,
     * validateAndUploadMessage throws at the upload step, and that throw is turned into a send
     * failure.
     */
    private var enableSwitchboardUploads = false
    private var sawNetworkError: Boolean = false
    /**
     * Each pipeline run ends by publishing its result here as (success, params).
     * processSavedMessage publishes for failed or save-only saves, and processSentMessage
     * publishes after every send attempt. The initial value is a false result for params with an
     * empty vGroupID.
     */
    override val uploadState = MutableStateFlow(Pair(false, MessageUploadParams("")))

    /**
     * Runs generateAndSaveMessage for each queued params and passes its Boolean result, with the
     * same params, to processSavedMessage.
     */
    private val savePipeline = SelrofenMessageSavePipeline(
        ::generateAndSaveMessage,
        ::processSavedMessage
    )
    /**
     * Runs sendMessage for params that were saved successfully and are not save-only, then passes
     * its Boolean result to processSentMessage.
     */
    private val sendPipeline = SelrofenMessageSendPipeline(
        ::sendMessage,
        ::processSentMessage
    )
    /**
     * Maps a tag built by getPendingActionTag to the subscription that addPendingActionAsync
     * started to load the target message. Keeping the subscription lets a newer request for the
     * same tag, or removePendingAction, dispose a load that has not finished yet.
     */
    private val pendingActionDisposable = ConcurrentHashMap<String, Disposable>()
    /**
     * Maps the outbox id of a message being resent to the wall-clock millisecond time the resend
     * began. Entries are removed when the message succeeds, or in markMessageAsFailed once the
     * minimum delay has been applied.
     */
    private val resendMessageStartTime = ConcurrentHashMap<Int, Long>()
    /**
     * Only resends of these message classes get a start time recorded, and so only they get the
     * delayed failure in markMessageAsFailed.
     */
    private val resendMessageDelayType = listOf(
        SelrofenMsgClass.SELROFEN_MSGCLASS_TXT,
        SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION,
        SelrofenMsgClass.SELROFEN_MSGCLASS_FILE
    )

    init {
        Timber.d("Initializing SelrofenMessageUploadManager")
    }

    /**
     * Returns the secure links found in the text, in match order, with duplicates kept.
     */
    private fun parseSecureLinks(text: String): ArrayList<String> {
        val secureLinks = ArrayList<String>()

        // The escape-aware patterns are used when SelrofenCore.enableEscapeLink is set. The
        // markdown pattern and the plain pattern always come from the same family.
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
        var matcher: Matcher = markdownPattern.matcher(text)
        while(matcher.find()) {
            // Group 4 of the markdown pattern holds the link itself. A match where that group did
            // not take part adds nothing and does not set bMarkdown, so such a text still falls
            // through to the plain-link scan.
            matcher.group(4)?.let {
                secureLinks.add(it)
                bMarkdown = true
            }
        }

        if (!bMarkdown) {
            matcher = pattern.matcher(text)
            while(matcher.find()) {
                // A plain-pattern match contributes the whole matched text, not a capture group.
                secureLinks.add(matcher.group())
            }
        }
        return secureLinks
    }

    /**
     * Synchronized on this manager, so concurrent send calls hand their params to the save
     * pipeline one at a time.
     */
    @Synchronized
    private fun queueMessage(params: MessageUploadParams) {
        Timber.d("Queuing message")
        savePipeline.saveMessage(params)
    }

    internal fun processSavedMessage(success: Boolean, params: MessageUploadParams) {
        // A failed save publishes false and does not reach the send pipeline. For a reaction, the
        // pending action added by sendReactionMessage is also cleared.
        if (!success) {
            Timber.e("Failed to generate and save message")
            cleanupPendingActions(params)
            uploadState.value = Pair(success, params)
            return
        }

        // Save-only params are published as a success right after the save. They never reach
        // sendMessage, so no encryption or switchboard traffic happens for them.
        if (params.isSaveOnly) {
            Timber.i("Message is marked for save only, skipping send")
            cleanupPendingActions(params)
            uploadState.value = Pair(success, params)
            return
        }

        Timber.i("Queuing message for send")
        sendPipeline.sendMessage(params)
    }

    internal fun sendMessage(params: MessageUploadParams):Boolean {
        // composeContext is set by generateAndSaveMessage before it returns true, and only params
        // that were saved successfully reach this point.
        val message = params.composeContext!!.outboxMessage
        // A retryable message (background retry enabled and a retryable class) whose original sent
        // time is more than one day old is failed without the network-failure flag.
        // markMessageAsFailed therefore leaves it UNSENT instead of UNSENT_RETRYABLE, and no
        // upload is attempted.
        if (isRetryableMessageType(message)) {
            if (isMessageRetryWindowExpired(message!!.msgSentTimestamp)) {
                Timber.e("Unable to resend message, message is expired")
                markMessageAsFailed(message, withEvent = true, needsErrorMessageToBeAcknowledged = false, showFailedMessageNotification = true, isNetworkFailure = false)
                cleanupPendingActions(params)
                return false
            }
        }

        // A disconnected switchboard is reported as a network failure. A retryable message that is
        // still inside its window then becomes UNSENT_RETRYABLE instead of UNSENT.
        if (!switchboard.isConnected()) {
            Timber.e("Unable to send message, Switchboard is not connected")
            val failedMessage = params.composeContext!!.outboxMessage
            markMessageAsFailed(failedMessage, withEvent = true, needsErrorMessageToBeAcknowledged = false, showFailedMessageNotification = true, isNetworkFailure = true)
            cleanupPendingActions(params)
            return false
        }

        // The start time is keyed by the resent outbox id so that markMessageAsFailed can hold the
        // message in SENDING for at least DELAY_FAIL_RESEND ms if the resend fails quickly.
        if (!params.isSaveOnly && params.resendMessageID > 0) {
            if (resendMessageDelayType.contains(params.composeContext!!.outboxMessage.msgClass)) {
                resendMessageStartTime[params.resendMessageID] = System.currentTimeMillis()
            }
        }

        Timber.i("Uploading message")
        // Any exception from validation or upload is reported and turned into false, which
        // processSentMessage publishes as a failed send.
        var bUploadSuccess = false
        try {
            bUploadSuccess = validateAndUploadMessage(params)
        } catch (ex: Exception) {
            Timber.e("Error while sending message")
            SelrofenBugReporter.report(ex)
        }
        return bUploadSuccess
    }

    internal fun processSentMessage(success: Boolean, params: MessageUploadParams) {
        // Only reaction messages have pending actions to clear on failure. The result is published
        // whether the send succeeded or not.
        if (!success) {
            cleanupPendingActions(params)
        }

        uploadState.value = Pair(success, params)
    }

    private fun cleanupPendingActions(params: MessageUploadParams) {
        // Only reaction messages are handled. The target message is loaded with a blocking call,
        // and the ADD_REACTION or REMOVE_REACTION entry for that reaction identifier is removed
        // with sendSuccess false. A missing target message is skipped without an event.
        if (params.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE) {
            val reactionMessage = params.messagePayload.reactionMessage
            val actionType = if (reactionMessage.added) {
                PendingAction.ActionType.ADD_REACTION
            } else {
                PendingAction.ActionType.REMOVE_REACTION
            }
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
        // The tag joins the three parts with "::". For example, message m1 with ADD_REACTION on
        // target smile gives "m1::ADD_REACTION::smile".
        return "$messageID::${actionType.name}::$targetId"
    }

    private fun addPendingActionAsync(
        messageID: String,
        actionType: PendingAction.ActionType,
        targetId: String
    ) {
        // UNKNOWN actions are never recorded, so nothing is loaded or tracked for them.
        if (actionType == PendingAction.ActionType.UNKNOWN) {
            return
        }

        val pendingActionTag = getPendingActionTag(messageID, actionType, targetId)

        // The message is loaded on the IO scheduler, and the pending action is added from that
        // subscription once the message arrives. A missing message adds nothing, and load errors
        // are only logged.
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

        // If an earlier load for the same message, action type and target is still running, it is
        // disposed so that only the latest request can add its entry. The new subscription then
        // replaces it in the map.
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
        // The new entry is appended after the existing ones without checking for an equal entry.
        // removePendingAction later removes every entry that matches the type and target.
        val pendingActions = mutableListOf<PendingAction>().apply {
            addAll(message.pendingActions)
            add(PendingAction(actionType, targetId))
        }
        message.pendingActions = pendingActions
        message.save()

        // The event's true flag marks the action as added. removePendingAction posts the same
        // event type with false and the send result.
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
        // The tracked subscription is disposed first, so a load from addPendingActionAsync that is
        // still running cannot add the action back after it has been removed here.
        val pendingActionTag = getPendingActionTag(message.srvMsgID, actionType, targetId)
        // Dispose and drop any tracked subscription for this pending action
        pendingActionDisposable[pendingActionTag]?.let { disposable ->
            if (!disposable.isDisposed) {
                Timber.d("Disposing pending action for tag: $pendingActionTag")
                disposable.dispose()
            }
            pendingActionDisposable.remove(pendingActionTag)
        }

        Timber.d("Removing pending action to ${message.srvMsgID} for targetId $targetId: ${actionType.name}, success: $sendSuccess")
        // Every entry with the same type and target id is dropped, so duplicates added earlier are
        // all cleared at once.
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
        // The upload flag changes only when the logon carries the feature flags with a
        // message-upload field. A logon without them keeps the previous value.
        if (logon.hasFeatureFlags() && logon.featureFlags.hasMessageUpload()) {
            Timber.i("Enabling Switchboard message uploads: ${logon.featureFlags.messageUpload}")
            enableSwitchboardUploads = logon.featureFlags.messageUpload
        }

        // Handshake
        if (logon.hasLastReceivedClientMsn()) {
            // The last client MSN the server reports having received is compared with this
            // device's upload MSN to find messages the server never got.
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
        // The params are wrapped in a MessageUploadParams, which every send method fills with a
        // payload and message type before queuing.
        val messageUploadParams = MessageUploadParams(params)

        // The text body carries the raw text, the mention list that removeUnsupportedBotRecipients
        // later checks bots against, and the markdown version.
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

        // The file payload is built from the file upload params. generateAndSaveMessage rebuilds
        // it in ensureFilesExist after the files are checked or re-encrypted.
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

        // Only the control body is set here. The message type and other settings come from the
        // params passed in.
        messageUploadParams.messagePayload.control = controlMessage

        queueMessage(messageUploadParams)
    }

    override fun sendCallMessage(params: UploadMessageParams, callMessage: MessageProto.MessageBody.CallMessage, convo: SelrofenConvoInterface) {
        val uploadParams = MessageUploadParams(params)
        uploadParams.messagePayload.callmessage = callMessage
        uploadParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_CALL_MESSAGE

        queueMessage(uploadParams)
    }

    override fun sendVerificationMessage(params: UploadMessageParams, verificationMessage: VideoVerificationMessage) {
        // Verification messages are always sent with a TTL of 0 and a burn-on-read of 0, whatever
        // the caller passed.
        val uploadParams = MessageUploadParams(params)
        uploadParams.messagePayload.keyVerify = verificationMessage.toKeyVerify()
        uploadParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_KEYVERIFICATION
        uploadParams.ttl = 0L
        uploadParams.burnOnRead = 0L

        queueMessage(uploadParams)
    }

    override fun sendLocationMessage(params: UploadMessageParams, latitude: Double, longitude: Double, expiration: Long) {
        // The location body carries the coordinates and the share expiration as given. Edits of an
        // existing location go through sendEditLocationMessage instead.
        val location = MessageProto.MessageBody.Location.newBuilder()
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setShareExpiration(expiration)
                .build()

        val uploadParams = MessageUploadParams(params)
        uploadParams.messagePayload.location = location
        uploadParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_LOCATION_MESSAGE

        queueMessage(uploadParams)
    }

    override fun sendLinkPreviewMessage(
            params: UploadMessageParams,
            messageID: String,
            text: MessageProto.MessageBody.Text,
            isContentEdited: Boolean
    ) {
        // Link parsing and preview building run inside one try. Any exception is reported, and in
        // that case nothing is queued.
        try {
            val messageText = text.text
            // parse links
            val secureLinks = parseSecureLinks(messageText)

            if (secureLinks.isNotEmpty()) {
                val linkParser = RichLinkParser()
                // The link parser is told whether the session uses file API version 2 or later,
                // the same check uploadMessageSwitchboard uses to choose proxy uploads.
                val isFileApiV2: Boolean = session.fileApiVersion >= 2

                // The parser is called directly and its result is used on the next line. Previews
                // exist only for the links it could resolve.
                val linkParserInfo = linkParser.parseCoroutine(
                        secureLinks,
                        fileManager,
                        params.getvGroupID(),
                        isFileApiV2
                )
                if (linkParserInfo.links.isNotEmpty()) {
                    Timber.i("Sending rich links edit message with " + linkParserInfo.links.size.toString() + " link previews")

                    val links: ArrayList<LinkProto.Link> = ArrayList()
                    for (link in linkParserInfo.links) {
                        val linkBuilder = LinkProto.Link.newBuilder()
                        // Open Graph fields take priority. For example, a link with both ogTitle
                        // and titleTag gets ogTitle as its page title, and fields that are empty
                        // or null are left unset.
                        if (!link.url.isNullOrEmpty())
                            linkBuilder.setUrl(link.url)

                        if (!link.ogSiteName.isNullOrEmpty()) {
                            linkBuilder.setSiteName(link.ogSiteName)
                        } else if (!link.siteName.isNullOrEmpty()) {
                            linkBuilder.setSiteName(link.siteName)
                        }

                        if (!link.ogTitle.isNullOrEmpty()) {
                            linkBuilder.setPageTitle(link.ogTitle)
                        } else if (!link.titleTag.isNullOrEmpty()) {
                            linkBuilder.setPageTitle(link.titleTag)
                        }

                        if (!link.ogDescription.isNullOrEmpty())
                            linkBuilder.setDescription(link.ogDescription)
                        if (!link.ogImage.isNullOrEmpty())
                            linkBuilder.setImageUrl(link.ogImage)
                        if (!link.favIconUrl.isNullOrEmpty())
                            linkBuilder.setFavIconUrl(link.favIconUrl)

                        // Each preview records the active session's username hash and the current
                        // app-clock time as the original sender and send time.
                        linkBuilder.originallySentByUser = SelrofenSession.getActiveSession()?.usernameHash
                        linkBuilder.originallySentTimestamp = SelrofenCore.coreContext.appClock.currentTime

                        links.add(linkBuilder.build())
                    }

                    // Links already on the text are cleared first, so the outgoing text carries
                    // only the previews built above.
                    val modifiedText = text.toBuilder()
                            .clearLinks()
                            .addAllLinks(links)

                    // Image metadata is attached only when the parser returned it, and the domain
                    // only when one was present.
                    if (linkParserInfo.imageMeta != null) {
                        val linkImageMetaBuilder = LinkProto.LinkImageMeta.newBuilder()
                                .setGuid(linkParserInfo.imageMeta?.guid)
                                .setFileHash(linkParserInfo.imageMeta?.fileHash)
                                .setKey(ByteString.copyFrom(linkParserInfo.imageMeta?.key))

                        if (linkParserInfo.imageMeta?.domain != null)
                            linkImageMetaBuilder.domain = linkParserInfo.imageMeta?.domain
                        modifiedText.linkImageMeta = linkImageMetaBuilder.build()
                    }

                    // For an edited message, the whole text is replaced through EditContent. For a
                    // new message, only the link preview is attached through Edit. Both go out as
                    // SELROFEN_MSGTYPE_EDIT_MESSAGE.
                    if (isContentEdited) {
                        // new preview on edited message
                        val editContentParams = MessageUploadParams(params)
                        // For an edited message, the whole text with its previews is sent as
                        // EditContent, which postSendSuccessEvent and markMessageAsSucceeded apply
                        // by replacing the original's text.
                        editContentParams.messagePayload.setEditContent(MessageProto.MessageBody.EditContent
                                .newBuilder()
                                .setMessageID(messageID)
                                .setText(modifiedText.build())
                                .build())
                        editContentParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE
                        queueMessage(editContentParams)
                    } else {
                        // new preview on a new message
                        val editParams = MessageUploadParams(params)
                        // For a new message, only the preview text is sent as Edit.linkPreview.
                        // The receiving side of this manager swaps it in as the original message's
                        // text.
                        editParams.messagePayload.setEdit(MessageProto.MessageBody.Edit.newBuilder()
                                .setMessageID(messageID)
                                .setLinkPreview(modifiedText.build())
                                .build())
                        editParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE
                        queueMessage(editParams)
                    }
                } else if (isContentEdited) {
                    //link exists but failed to get a preview back
                    val modifiedText = text.toBuilder()
                            .clearLinks()

                    val editContentParams = MessageUploadParams(params)
                    editContentParams.messagePayload.setEditContent(MessageProto.MessageBody.EditContent
                            .newBuilder()
                            .setMessageID(messageID)
                            .setText(modifiedText.build())
                            .build())
                    editContentParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE
                    queueMessage(editContentParams)

                }
            } else if (isContentEdited) {
                //link was removed, update edited message
                val modifiedText = text.toBuilder()
                        .clearLinks()

                val editContentParams = MessageUploadParams(params)
                editContentParams.messagePayload.setEditContent(MessageProto.MessageBody.EditContent
                        .newBuilder()
                        .setMessageID(messageID)
                        .setText(modifiedText.build())
                        .build())
                editContentParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE
                queueMessage(editContentParams)
            }
        } catch (e: Exception) {
            e.report()
        }
    }

    override fun sendEditTextMessage(params: UploadMessageParams, messageID: String,
                                     text: MessageProto.MessageBody.Text) {
        val editContentParams = MessageUploadParams(params)
        // The edit replaces the text of the message with this id. The EditContent wrapper is what
        // postSendSuccessEvent and markMessageAsSucceeded look for on success.
        editContentParams.messagePayload.setEditContent(
            MessageProto.MessageBody.EditContent.newBuilder()
                .setMessageID(messageID)
                .setText(text)
                .build()
        )
        // This flag lets processSendConfirmation queue a link-preview pass for the new text.
        // markMessageAsSucceeded also uses it to stamp the edit time on the original message and
        // clear its cached text.
        editContentParams.messagePayload.isContentEdited = true
        editContentParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE
        queueMessage(editContentParams)
    }

    override fun sendEditLocationMessage(
            params: UploadMessageParams,
            messageID: String,
            location: MessageProto.MessageBody.Location
    ) {
        val editParams = MessageUploadParams(params)
        // Location edits use Edit.location. On success this replaces the location of the original
        // message, but only if that message is of the location class.
        editParams.messagePayload.setEdit(MessageProto.MessageBody.Edit.newBuilder()
                .setMessageID(messageID)
                .setLocation(location)
                .build()
        )
        editParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE
        queueMessage(editParams)
    }

    override fun sendReactionMessage(
            params: UploadMessageParams,
            messageID: String,
            identifier: String,
            add: Boolean
    ) {
        // The pending action is recorded before the reaction is queued. It is removed by
        // markMessageAsSucceeded on success, or by cleanupPendingActions when saving or sending
        // fails.
        addPendingActionAsync(
            messageID, if (add) PendingAction.ActionType.ADD_REACTION else PendingAction.ActionType.REMOVE_REACTION, identifier
        )
        val uploadParams = MessageUploadParams(params)
        uploadParams.messagePayload.reactionMessage = MessageProto.MessageBody.ReactionMessage
            .newBuilder()
            .setMessageID(messageID)
            .setIdentifier(identifier)
            .setAdded(add)
            .build()
        uploadParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE
        queueMessage(uploadParams)
    }

    override fun sendDeletePrivateChatMessage(vGroupID: String, apiTag: String?) {
        // The delete-room message is addressed only to the current user as MASTER and carries an
        // empty Destroy control. The secure-room operation is kept so the room state manager
        // receives it when the send succeeds or fails.
        val uploadParams = MessageUploadParams(vGroupID)
        uploadParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_DELETEROOM
        uploadParams.secureRoomOperation = SecureRoomManager.RoomOperation.Builder()
                .setvGroupID(vGroupID)
                .setOperation(SecureRoomManager.Operation.DELETE_ROOM)
                .setApiTagID(apiTag)
                .build()
        uploadParams.tagID = apiTag
        uploadParams.messagePayload.control = MessageProto.MessageBody.Control.newBuilder()
                .setDestroy(MessageProto.MessageBody.Control.Destroy.newBuilder().build())
                .build()
        uploadParams.recipients = mutableListOf(SelrofenConvoUser(session.usernameHash, vGroupID,
                SelrofenConvoUser.Role.MASTER, session.user.userSigningKey)).toMutableList()
        uploadParams.ttl = 0L
        uploadParams.burnOnRead = 0L
        var maxTTLDays: Long = TimeUnit.SECONDS.toDays(365)
        try {
            // When the convo is found, its ttl replaces the default. If the lookup throws, the
            // exception is reported and ttl stays at the 0 set above.
            convoRepository.get(vGroupID)?.apply {
                maxTTLDays = this.ttl
            }
            uploadParams.ttl = maxTTLDays
        } catch (e: Exception) {
            e.report()
        }
        queueMessage(uploadParams)
    }

    override fun resendMessage(
        vGroupID: String, messageID: Int, roomOperation: SecureRoomManager.RoomOperation?
    ) {
        // A resend carries only the room, the old outbox id and the room operation.
        // copyExistingMessageData fills in the type, TTLs, recipients and payload from the stored
        // message.
        val uploadParams = MessageUploadParams(vGroupID, resendMessageID = messageID)

        uploadParams.secureRoomOperation = roomOperation
        queueMessage(uploadParams)
    }

    // Internal

    internal fun generateAndSaveMessage(uploadParams: MessageUploadParams): Boolean {
        // The save runs in this order: validate the input, find the convo, choose the room
        // version, copy resend data, prepare files, pick recipients, build the compose context,
        // store the outbox, then validate the result. Each failure posts a save-failure event and
        // returns false.
        Timber.i("Attempting to send message in " + uploadParams.vGroupID)
        if (!validateIncomingMessageUploadParams(uploadParams)) {
            Timber.e("Message upload failed incoming validation")
            postSaveFailureEvent(
                    uploadParams, null,
                    context.getString(R.string.event_string_invalid_parameters)
            )
            return false
        }

        val convo = convoRepository.get(uploadParams.vGroupID)
        if (convo == null) {
            Timber.e("Convo does not exist for message uploading: ${uploadParams.vGroupID}")
            postSaveFailureEvent(
                    uploadParams, null,
                    context.getString(R.string.event_string_unable_to_find_convo)
            )
            return false
        }

        // If room version not passed in, grab it from the convo or from the control body
        if (uploadParams.roomVersion <= 0) {
            // The convo's room version is used unless the payload is a control update that carries
            // its own. For example, params 0, convo 3 and an update with room version 4 give 4. A
            // value passed in that is above 0 is kept.
            uploadParams.roomVersion = convo.roomVersion
            if (uploadParams.messagePayload.hasControl()) {
                if (uploadParams.messagePayload.control.hasUpdate() && uploadParams.messagePayload.control.update.hasRoomVersion()) {
                    uploadParams.roomVersion = uploadParams.messagePayload.control.update.roomVersion
                }
            }
        }

        if (!uploadParams.replyMessageID.isNullOrEmpty()) {
            Timber.d("Adding reply message ID to outgoing message")
            // The reply id is copied into the payload's inReplyTo field, so a reply reaches
            // recipients as part of the encrypted body.
            uploadParams.messagePayload.inReplyTo = uploadParams.replyMessageID
        }

        // copyExistingMessageData itself does nothing for ids of 0 or below, so in practice only
        // real outbox ids load and replace an earlier message.
        if (uploadParams.resendMessageID > -1) {
            if (!copyExistingMessageData(uploadParams, convo)) {
                Timber.e("Unable to process data for resending message ${uploadParams.resendMessageID}")
                postSaveFailureEvent(
                        uploadParams, null,
                        context.getString(R.string.event_string_unable_to_find_existing_message)
                )
                return false
            }
        }

        // Only file messages reach ensureFilesExist. It may change the file's guid and keys, and
        // it rebuilds the file payload from the result.
        uploadParams.fileUploadParams?.let {
            if (!ensureFilesExist(uploadParams)) {
                Timber.e("Unable to process file data")
                postSaveFailureEvent(uploadParams, null, context.getString(R.string.event_string_unable_to_save_file))
                return false
            }
        }
        // Target users are added for non-secure rooms, for control messages, and when the only
        // recipient is the user themselves. Other secure-room messages are sent without this list.
        if (!convo.isSecureRoom ||
            uploadParams.messageType.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL || (uploadParams.recipients.size == 1 &&
            uploadParams.recipients[0].user.isSelf)) {
            addTargetUsers(uploadParams.messagePayload, convo)
        }

        // The sender name is set before validation because validateOutgoingMessageUploadParams
        // rejects payloads without one.
        addSenderName(uploadParams.messagePayload)
        // Bots are filtered before the compliance bot is appended, so
        // removeUnsupportedBotRecipients never removes it.
        removeUnsupportedBotRecipients(uploadParams, convo)
        val hasComplianceBot = addComplianceBotIfNecessary(uploadParams)
        if (!hasComplianceBot) {
            Timber.e("Failed to add required compliance bot")
            postSaveFailureEvent(
                    uploadParams, null,
                    context.getString(R.string.event_string_invalid_parameters)
            )
            return false
        }

        if (!uploadParams.messagePayload.hasSentTimestamp()) {
            // A timestamp that is already present is kept. copyExistingMessageData keeps the
            // original time for UNSENT_RETRYABLE resends, so the retry window is still measured
            // from the first send.
            uploadParams.messagePayload.sentTimestamp = appClock.currentTime
        }

        // Create the outbox message
        val composeContext = generateComposeContext(uploadParams, convo)
        uploadParams.composeContext = composeContext
        if (composeContext == null || composeContext.isErrorState) {
            Timber.e("Unable to save message, compose context is null or returned an error: ${composeContext?.status?.value}")
            postSaveFailureEvent(
                    uploadParams, null,
                    context.getString(R.string.event_string_error_generating_outbox_message)
            )
            return false
        }

        val outbox = composeContext.outboxMessage
        // The new outbox starts as READ and SAVED. validateAndUploadMessage moves it to SENDING,
        // and markMessageAsSucceeded or markMessageAsFailed set the final state.
        outbox.readState = SelrofenMessage.ReadState.READ
        outbox.sentState = SelrofenMessage.SentState.SAVED

        if (uploadParams.isSaveOnly) {
            // For save only messages stamp the outbox with the current time and make it the
            // convo's last user visible message
            val timeMs = appClock.currentTime
            // This value is the sub-second part of the current wall-clock time in microseconds.
            // For example, 5,250,000 µs gives 250,000, which is stored as usec next to the
            // app-clock timestamp.
            val timeSec = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()).rem(TimeUnit.SECONDS.toMicros(1))
            outbox.msgTimestamp = timeMs

            outbox.usec = timeSec
            // The save-only outbox becomes the convo's last user-visible message, and the convo is
            // stored again to persist that.
            convo.lastUserVisibleMessage = outbox
            convoRepository.add(convo)
        }

        outbox.msgSentTimestamp = uploadParams.messagePayload.sentTimestamp
        // The outbox is stored before the outgoing validation runs, so a validation failure still
        // has a record that postSaveFailureEvent can mark UNSENT.
        outbox.save()

        if (!validateOutgoingMessageUploadParams(uploadParams, convo)) {
            Timber.e("Message upload failed outgoing validation")
            postSaveFailureEvent(
                    uploadParams, outbox,
                    context.getString(R.string.event_string_invalid_parameters)
            )
            return false
        }

        Timber.d("Finished saving message before uploading: %d", outbox.id)

        // A successful save posts a SAVE event with the outbox, so the message can appear in its
        // conversation before any network work starts.
        SelrofenCore.postEvent(
                UploadMessageService.Event(
                    UploadState.SAVE, uploadParams.tagID, true,
                        outbox.vGroupId, outbox
                )
        )

        return true
    }

    private fun validateIncomingMessageUploadParams(params: MessageUploadParams): Boolean {
        // The incoming check looks only at the room id. Everything else is checked after the
        // params have been completed.
        if (params.vGroupID.isEmpty()) {
            Timber.e("Message upload is missing vGroupID")
            return false
        }
        return true
    }

    private fun validateOutgoingMessageUploadParams(params: MessageUploadParams, convo: SelrofenConvoInterface): Boolean {
        val vGroupID = params.vGroupID
        if (vGroupID.isEmpty()) {
            Timber.e("Message upload is missing vGroupID")
            return false
        }

        val messageType = params.messageType
        if (messageType == SelrofenMsgType.SELROFEN_MSGTYPE_UNSUPPORTED) {
            Timber.e("Message upload is missing messageType")
            return false
        }

        val recipients = params.recipients
        if (recipients.isEmpty()) {
            Timber.e("Message upload is missing recipients")
            return false
        }

        val ttl = params.ttl
        // A TTL below 0 is rejected, and 0 is accepted.
        if (ttl < 0) {
            Timber.e("Message upload is missing ttl value")
            return false
        }

        val burnOnRead = params.burnOnRead
        // -1 is still an accepted burn-on-read value, and only values below -1 are rejected.
        if (burnOnRead < -1) {
            Timber.e("Message upload is missing burn on read value")
            return false
        }

        val messagePayload = params.messagePayload
        if (!messagePayload.hasSenderUserName()) {
            Timber.e("Message upload is missing sender user name")
            return false
        }

        // The payload must be fully initialized and must have one of its content fields set. A
        // payload with only metadata, such as sender or target users, is rejected.
        if (!messagePayload.isInitialized || messagePayload.contentCase == MessageProto.MessageBody.ContentCase.CONTENT_NOT_SET) {
            Timber.e("Message upload is missing content")
            return false
        }

        val requiresComplianceBot = requiresComplianceBot(messageType)
        val complianceBotUser = if (requiresComplianceBot) {
            // The compliance bot is matched by server id hash. Enterprise builds take the hash
            // from the server configuration, pro builds from the session settings, and any other
            // build never matches.
            recipients.find {
                if (SelrofenCore.isEnterprise()) {
                    it.serverIDHash == serverConfig!!.complianceBotServerIDHash
                } else if (SelrofenCore.isPro()) {
                    it.serverIDHash == session.settings.complianceBotServerIDHash
                } else {
                    false
                }
            }
        } else {
            null
        }
        if (requiresComplianceBot && complianceBotUser == null) {
            Timber.e("Compliance bot is missing from recipients")
            return false
        }

        // A recipient other than the compliance bot that is not a member of the conversation is invalid
        var hasInvalidRecipients = false
        // Every recipient except the compliance bot must be a member of the convo. For example,
        // recipients {A, bot, X} in a convo with A and B make X an invalid recipient.
        val extraRecipients = recipients.filter {
            if (complianceBotUser == null) {
                true
            } else {
                it.serverIDHash != complianceBotUser.serverIDHash
            }
        }
        if (extraRecipients.isNotEmpty()) {
            hasInvalidRecipients = extraRecipients.any { recipient ->
                convo.allUsers.none { it.serverIDHash == recipient.serverIDHash }
            }
        }

        // Room creation, member changes and key-recovery messages may address users who are not
        // yet convo members, so extra recipients do not fail these types.
        val createMessageTypes = listOf(
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_CREATEROOM,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_MODIFYROOMMEMBERS,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMTITF,
            SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_RESPONSE
        )
        if (hasInvalidRecipients && messageType !in createMessageTypes) {
            Timber.e("Message $messageType had extra recipients in $vGroupID. Recipients: ${recipients.joinToString(", ")}, ConvoUsers: ${convo.allUsers.joinToString(", ") { "${it.serverIDHash}, ${it.user.userName}" }}")
            return false
        }

        return true
    }

    /**
     * Copy parameters from old message to new params if this is a resend.
     * Keep the original sent timestamp if unsent-retryable, otherwise clear it.
     * Build file params from the secure file transfer message for a resent file.
     * The old message is deleted afterwards.
     */
    private fun copyExistingMessageData(params: MessageUploadParams, convo: SelrofenConvoInterface): Boolean {
        // Params that are not resends, with an id of 0 or below, pass through unchanged.
        if (params.resendMessageID <= 0) {
            return true
        }

        val message = messageRepository.getMessage(params.resendMessageID).blockingGet().value
        if (message == null) {
            Timber.e("Unable to find existing message to resend")
            return false
        }

        // Only messages this device sent can be resent, so received messages stop the save.
        if (message.isInbox) {
            Timber.e("Unable to resend inbox message")
            return false
        }

        // For a file message, the file params are rebuilt from the stored file metadata. The audio
        // duration defaults to 0 and the screenshot flag to false when that metadata is absent.
        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
            val fileTransferMessage = message.getSecureFileTransferMessage()
            val fileParamsBuilder = FileParams.Builder()
                .setGuid(fileTransferMessage.fileMetadata.guid)
                .setFileName(fileTransferMessage.fileMetadata.name)
                .setEncryptedFileHash(fileTransferMessage.fileMetadata.fileHash)
                .setMimeType(fileTransferMessage.fileMetadata.mimetype)
                .setDecryptionKey(fileTransferMessage.fileMetadata.key.toByteArray())
                .setAudioDuration(fileTransferMessage.audioMetadata?.duration ?: 0)
            params.fileUploadParams = fileParamsBuilder.setIsScreenshot(fileTransferMessage.imageMetadata?.hasScreenshotMeta() == true)
                .setDomain(fileTransferMessage.fileMetadata.domain)
                .build()
        }

        // The resend takes the stored type and TTLs and is addressed to all current convo users,
        // not to the original recipient list.
        params.messageType = message.messageType
        params.ttl = message.plaintextTTL
        params.burnOnRead = message.burnOnReadTTL
        params.recipients = convo.allUsers

        // Non-file payloads are copied from the stored bytes. File payloads are left for
        // ensureFilesExist to build from the new file params.
        if (message.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
            try {
                val payloadBytes = message.messagePayload
                val payload = MessageProto.MessageBody.parseFrom(payloadBytes).toBuilder()
                // Remove upload errors from previous attempt.
                payload.clearUploadErrors()
                params.messagePayload = payload
            } catch (ex: java.lang.Exception) {
                Timber.e("Unable to parse existing message payload")
                Timber.e(ex)
                return false
            }
        }

        // Only UNSENT_RETRYABLE messages keep their original sent time. For any other state the
        // time is cleared, and generateAndSaveMessage stamps the current app-clock time.
        if (message.sentState == SelrofenMessage.SentState.UNSENT_RETRYABLE) {
            params.messagePayload.sentTimestamp = message.msgSentTimestamp
        } else {
            params.messagePayload.clearSentTimestamp()
        }

        // Pending actions move to the new message. The old record is removed with
        // deleteMessageOnly, and the outbox saved later takes its place.
        params.pendingActionsPayload = message.pendingActions
        message.deleteMessageOnly()

        return true
    }

    /**
     * Ensure the decrypted and encrypted file and preview file for this file upload exist.
     * On a resend, the files are re-encrypted under new keys.
     */
    private fun ensureFilesExist(uploadParams: MessageUploadParams): Boolean {
        val fileUploadParams = uploadParams.fileUploadParams
        if (fileUploadParams == null) {
            return true
        }

        // The main file and its preview each have a decrypted path and an encrypted path, and each
        // step below creates whichever copy is missing.
        var decryptedFile = context.getDecryptedFile(fileUploadParams)
        var encryptedFile = context.getEncryptedFile(fileUploadParams.guid)
        Timber.d("Processing file params for guid: ${fileUploadParams.guid}. Decrypted exists: ${decryptedFile.exists()}, encrypted exists: ${encryptedFile.exists()}")
        // The decrypted preview is looked up by its preview guid with a ".jpg" suffix.
        var decryptedPreviewFile = context.getDecryptedFile(fileUploadParams.previewGuid + ".jpg")
        var encryptedPreviewFile = context.getEncryptedFile(fileUploadParams.previewGuid)
        Timber.d("Processing file params for preview guid: ${fileUploadParams.previewGuid}. Decrypted exists: ${decryptedPreviewFile.exists()}, encrypted exists: ${encryptedPreviewFile.exists()}")

        // Without a decrypted main file nothing can be uploaded, so a failed decryption ends the
        // save.
        if (!decryptedFile.exists()) {
            Timber.d("Attempting to decrypt file ${fileUploadParams.guid} to ${decryptedFile.absolutePath}")
            val decryptionRequest = FileDecryptionRequest(
                fileUploadParams.guid, fileUploadParams.decryptionKey, context.decryptedFileDirectory.absolutePath, decryptedFile.name, true
            )
            if (!fileManager.decryptFile(decryptionRequest).success) {
                Timber.e("Unable to decrypt file")
                return false
            }
        }

        // Preview decryption is best effort. A failure is only logged, and the message can still
        // go out without its preview.
        if (!decryptedPreviewFile.exists()) {
            Timber.d("Attempting to decrypt preview file ${fileUploadParams.previewGuid} to ${decryptedPreviewFile.absolutePath}")
            val decryptionRequest = FileDecryptionRequest(
                fileUploadParams.previewGuid, fileUploadParams.previewDecryptionKey, context.decryptedFileDirectory.absolutePath, decryptedPreviewFile.name, true
            )
            if (!fileManager.decryptFile(decryptionRequest).success) {
                Timber.e("Unable to decrypt preview file")
            }
        }

        // Encryption can return a different guid, so the params take the new guid, key and hash,
        // and the payload built at the end points at the new encrypted file.
        if (!encryptedFile.exists()) {
            Timber.d("Attempting to encrypt file ${decryptedFile.absolutePath} to ${encryptedFile.absolutePath}")
            val encryptionRequest = FileEncryptionRequest(decryptedFile.absolutePath, fileUploadParams.guid)
            val result = fileManager.encryptFile(encryptionRequest)
            if (result.success) {
                encryptedFile = context.getEncryptedFile(result.guid)
                Timber.d("Successfully encrypted file to ${encryptedFile.absolutePath}")
                fileUploadParams.guid = result.guid
                fileUploadParams.decryptionKey = result.decryptionKey
                fileUploadParams.encryptedFileHash = result.fileHash
            } else {
                Timber.e("Unable to encrypt file")
                return false
            }
        }

        // The preview is encrypted the same way as the main file but without a file hash. A
        // failure here is only logged.
        if (!encryptedPreviewFile.exists()) {
            Timber.d("Attempting to encrypt preview file ${decryptedPreviewFile.absolutePath} to ${encryptedPreviewFile.absolutePath}")
            val encryptionRequest = FileEncryptionRequest(decryptedPreviewFile.absolutePath, fileUploadParams.previewGuid)
            val result = fileManager.encryptFile(encryptionRequest)
            if (result.success) {
                encryptedPreviewFile = context.getEncryptedFile(result.guid)
                Timber.d("Successfully encrypted preview file to ${encryptedPreviewFile.absolutePath}")
                fileUploadParams.previewGuid = result.guid
                fileUploadParams.previewDecryptionKey = result.decryptionKey
            } else {
                Timber.e("Unable to encrypt preview file")
            }
        }

        // If this is a resend, make new copies of all files.
        if (uploadParams.resendMessageID > -1) {
            Timber.d("Attempting to copy existing files")
            encryptedFile.delete()
            var encryptionRequest = FileEncryptionRequest(decryptedFile.absolutePath)
            var result = fileManager.encryptFile(encryptionRequest)
            if (result.success) {
                fileUploadParams.guid = result.guid
                fileUploadParams.decryptionKey = result.decryptionKey
                fileUploadParams.encryptedFileHash = result.fileHash
                val newDecryptedFile = context.getDecryptedFile(result.guid, result.guid, fileUploadParams.mimeType)
                encryptedFile = context.getEncryptedFile(result.guid)
                decryptedFile.copy(newDecryptedFile, true)
                decryptedFile.delete()
                decryptedFile = newDecryptedFile
            } else {
                Timber.e("Unable to re-encrypt resent file")
                return false
            }

            Timber.d("Attempting to copy existing preview files")
            encryptedPreviewFile.delete()
            encryptionRequest = FileEncryptionRequest(decryptedPreviewFile.absolutePath)
            result = fileManager.encryptFile(encryptionRequest)
            if (result.success) {
                fileUploadParams.previewGuid = result.guid
                fileUploadParams.previewDecryptionKey = result.decryptionKey
                val newDecryptedFile = context.getDecryptedFile(result.guid, result.guid, "image/jpeg")
                encryptedPreviewFile = context.getEncryptedFile(result.guid)
                decryptedPreviewFile.copy(newDecryptedFile, true)
                decryptedPreviewFile.delete()
                decryptedPreviewFile = newDecryptedFile
            } else {
                Timber.e("Unable to re-encrypt resent preview file")
            }
        }

        // Both copies of the main file must exist at the end. Missing preview files are only
        // logged.
        if (!(decryptedFile.exists() && encryptedFile.exists())) {
            Timber.e("Missing final files")
            return false
        }

        if (!(decryptedPreviewFile.exists() && encryptedPreviewFile.exists())) {
            Timber.e("Missing final preview files")
        }

        // The file payload is rebuilt from the final params so it carries the current guid, key
        // and hash.
        uploadParams.messagePayload.file = fileUploadParams.toFile(context)
        return true
    }

    private fun addSenderName(messageBody: MessageProto.MessageBody.Builder) {
        if (!messageBody.hasSenderUserName()) {
            messageBody.senderUserName = session.username
        }
    }

    // Prepares messages for upload: recipient lists, bot and compliance-bot rules, compose
    // context creation, save-failure events and the check for hiding call upload messages.
    private fun addTargetUsers(messageBody: MessageProto.MessageBody.Builder, convo: SelrofenConvoInterface) {
        // Every convo member except the current user becomes a target. The plain list gets their
        // aliases, and the v2 list pairs each server id hash with its alias.
        val users = convo.allUsers
            .filter { it.serverIDHash != session.usernameHash }
            .map {
                MessageProto.MessageBody.User.newBuilder()
                    .setUserid(it.serverIDHash)
                    .setUsername(it.user.userAlias)
                    .build()
            }
        val usernames = users.map { it.username }

        messageBody.addAllTargetUsers(usernames)
        messageBody.addAllTargetUsersv2(users)
    }

    /**
     * Removes bots from the list of intended [MessageUploadParams.recipients] when the message
     * type isn't supported for bots, or when a text message doesn't mention them.
     * Private conversations are left unchanged.
     */
    private fun removeUnsupportedBotRecipients(uploadParams: MessageUploadParams, convo: SelrofenConvoInterface) {
        try {
            val convoType = convo.roomType
            // Private chats keep every recipient, including bots.
            if (convoType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                // Always allow sending any type of messages for Private conversations
                return
            }
            // The result is true for private chats, for control messages, and for text whose first
            // word matches the bot command pattern. For example, a control message in a secure
            // room keeps member bots, because it is supported and has no text to check mentions
            // in.
            val isTextMessage = isSupportedBotMessage(convo.roomType, uploadParams.messageType.msgClass, uploadParams.messagePayload)

            uploadParams.recipients.iterator().run {
                while (hasNext()) {
                    val convoUser = next()
                    val user: SelrofenUserInterface = convoUser.user
                    // Only bots are considered, and only in group conversations or when the bot is
                    // a convo member. Other bots stay on the list.
                    if (user.isBot && (convoType == SelrofenConvo.RoomType.GROUP_CONVERSATION || convoUser.isMember)) {
                        if (!isTextMessage) {
                            Timber.d("Removing bot user %s from recipients list because %s message isn't supported",
                                user.userAlias, uploadParams.messageType.name)
                            remove()
                        } else if (uploadParams.messagePayload.hasText()) {
                            // Filter bots if they aren't tagged/mentioned
                            var isTagged = false
                            // In text messages, a bot stays only if some mention's user id equals
                            // its server id hash.
                            uploadParams.messagePayload.text.mentionListList.forEach {
                                if (user.serverIdHash == it.userid) {
                                    isTagged = true
                                }
                            }
                            if (!isTagged) {
                                Timber.d("Removing bot user %s from recipients list because it wasn't mentioned", user.userAlias)
                                remove()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Timber.e(e)
            SelrofenBugReporter.report(e, Severity.ERROR)
        }
    }

    /**
     * Returns true if the current server configuration requires that the compliance bot
     * should be added to messages in all conversations for the given [messageType].
     */
    private fun requiresComplianceBot(messageType: SelrofenMsgType): Boolean {
        // Recovery types are exempt before any build or mode check is made.
        if (SelrofenMsgType.isRecoveryType(messageType)) {
            // Don't add compliance bot to recovery-related message types
            return false
        }
        if (!SelrofenCore.isInComplianceMode()) {
            return false
        }
        if (SelrofenCore.isEnterprise()) {
            // A null server configuration counts as the bot being disabled.
            return serverConfig?.isComplianceBotEnabled ?: false
        } else if (SelrofenCore.isPro()) {
            return session.settings.isComplianceBotEnabled
        }
        return false
    }

    /**
     * If necessary, adds the compliance bot to recipients of a message.
     * Returns false if the compliance bot is required but missing.
     */
    private fun addComplianceBotIfNecessary(uploadParams: MessageUploadParams): Boolean {
        if (!requiresComplianceBot(uploadParams.messageType)) {
            // No compliance bot added
            return true
        }
        // The enterprise hash comes from the device config when one exists. Pro builds use the
        // session settings, and other builds have no hash.
        val complianceBotServerIDHash = when {
            SelrofenCore.isEnterprise() -> {
                SelrofenCore.getDeviceConfig().run {
                    if (exists()) {
                        complianceBotServerIDHash
                    } else {
                        ""
                    }
                }
            }
            SelrofenCore.isPro() -> session.settings.complianceBotServerIDHash
            else -> ""
        }

        val botUser = SelrofenUser.getUserWithServerIDHash(complianceBotServerIDHash)
        // A bot that cannot be found by hash makes this return false, which generateAndSaveMessage
        // reports as invalid parameters.
        if (botUser == null) {
            Timber.e("Compliance bot is missing")
            return false
        }
        Timber.d("Adding Compliance Bot to message")
        // The bot is appended as a MEMBER with its signing key, without checking whether it is
        // already a recipient.
        uploadParams.recipients.add(SelrofenConvoUser(
                botUser.serverIdHash,
                uploadParams.vGroupID,
                SelrofenConvoUser.Role.MEMBER,
                botUser.userSigningKey,
        ))
        return true
    }

    /**
     * Returns true if bots support messages of [messageClass] with the given [payload] in the given [roomType].
     */
    private fun isSupportedBotMessage(
        roomType: SelrofenConvo.RoomType,
        messageClass: SelrofenMsgClass,
        payload: MessageProto.MessageBodyOrBuilder
    ): Boolean {
        if (roomType == SelrofenConvo.RoomType.PRIVATE_CHAT) {
            return true
        }
        if (messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            return true
        }
        if (messageClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT && payload.hasText()) {
            // The trimmed text is split on single spaces, and only the first piece is matched, as
            // a whole, against the command pattern. For example, "  ping me " is tested as "ping".
            val text = payload.text.text.trim().split(" ")
            return MessageUploadManager.BOT_COMMAND_REGEX.matcher(text[0]).matches()
        }
        return false
    }

    // Compose and post messages
    private fun generateComposeContext(uploadParams: MessageUploadParams, convo: SelrofenConvoInterface): SelrofenComposeCtx {
        // TTL and burn-on-read are capped to the configured maximums for these types
        val onlyTTLTypes = listOf(
            SelrofenMsgType.SELROFEN_MSGTYPE_TXT,
            SelrofenMsgType.SELROFEN_MSGTYPE_FILESHAREMESSAGE,
            SelrofenMsgType.SELROFEN_MSGTYPE_CALL_MESSAGE,
            SelrofenMsgType.SELROFEN_MSGTYPE_LOCATION_MESSAGE
        )
        // Example: for a text message, a requested TTL above SelrofenConfig.maxEnvelopeTTL is
        // adjusted against that maximum; other types pass their TTL through unchanged.
        val ttl = if (uploadParams.messageType in onlyTTLTypes) {
            // The cap applies only to text, file, call and location messages. Control, edit,
            // reaction and other types keep the TTL and burn-on-read they came with.
            CoreUtils.getAdjustedTTL(uploadParams.ttl, SelrofenConfig.maxEnvelopeTTL)
        } else {
            uploadParams.ttl
        }

        val bor = if (uploadParams.messageType in onlyTTLTypes) {
            CoreUtils.getAdjustedTTL(uploadParams.burnOnRead, SelrofenConfig.maxBurnOnReadTTL)
        } else {
            uploadParams.burnOnRead
        }
        // The convo must be a SelrofenConvo. Any other implementation makes the cast throw before
        // a context is built.
        val composeContext =
            SelrofenComposeCtx(uploadParams.messageType, convo as SelrofenConvo, ttl)
        composeContext.setBOR(bor)
        // The payload is serialized at this point. Later changes to the builder, such as upload
        // errors or uploaded file guids, only reach the message after another setPayload call.
        composeContext.setPayload(uploadParams.messagePayload.build().toByteArray())

        // Don't continue checking if a create room fails
        if (uploadParams.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_CREATEROOM) {
            // Create-room messages stop on any recipient failure. validateAndUploadMessage checks
            // this flag before sending despite failed users.
            composeContext.setContinueOnFailure(false)
        }
        // Pending actions carried over from a resent message are attached to the new outbox.
        if (uploadParams.pendingActionsPayload != null) {
            composeContext.outboxMessage.setPendingActions(uploadParams.pendingActionsPayload)
        }
        if (!uploadParams.tagID.isNullOrEmpty()) {
            // The caller's tag is stored on the outbox so that later events can be matched back to
            // the request.
            composeContext.outboxMessage.tagID = uploadParams.tagID!!
        }
        return composeContext
    }

    private fun postSaveFailureEvent(uploadParams: MessageUploadParams, outbox: SelrofenOutbox?, errorMessage: String) {
        // outbox is null for failures that happen before a record is stored. Then only the event
        // is posted.
        Timber.e("Message failed to save. Error: %s", errorMessage)
        // Mark the message as unsent and read
        outbox?.let {
            it.sentState = SelrofenMessage.SentState.UNSENT
            it.readState = SelrofenMessage.ReadState.READ
            it.save()
        }
        // The SAVE event carries false, the error text and an empty list of invalidated users.
        SelrofenCore.postEvent(UploadMessageService.Event(
                UploadState.SAVE,
                uploadParams.tagID,
                false,
                errorMessage,
                uploadParams.vGroupID,
                outbox,
                emptyList()
        ))
    }

    /**
     * Checks whether the upload message of a call message should be hidden.
     * @param uploadParams Object to hold the upload params of a message
     * @return true if the upload message should be hidden
     */
    private fun shouldHideUploadMessage(uploadParams: MessageUploadParams): Boolean {
        // Only call messages can be hidden. A start with a non-blank invite id is hidden, as is
        // any summary or sync message, while a start without an invite id stays visible.
        if(uploadParams.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CALL_MESSAGE && uploadParams.messagePayload.hasCallmessage()) {
            val callMsg = uploadParams.messagePayload.callmessage
            return when {
                callMsg.hasStartInfo() -> callMsg.startInfo.hasInviteMsgId() && callMsg.startInfo.inviteMsgId.isNotBlank()
                callMsg.hasSummary() -> true
                callMsg.hasSyncCall() -> true
                else -> false
            }
        }
        return false
    }

    private fun validateAndUploadMessage(uploadParams: MessageUploadParams): Boolean {
        // Without a compose context there is nothing to encode, so the send is reported as failed.
        val composeContext = uploadParams.composeContext ?: return false
        val convo = composeContext.convo
        val outbox = composeContext.outboxMessage
        // The outbox is saved as SENDING, with its hidden flag, before any network call, and the
        // SAVE event lets the UI show the sending state.
        outbox.sentState = SelrofenMessage.SentState.SENDING
        val hideMessage = shouldHideUploadMessage(uploadParams)
        if (hideMessage) {
            Timber.d("Hiding outbox message<${outbox.id}> of type: ${uploadParams.messageType.name}")
        }
        outbox.isHidden = hideMessage

        // Saved the outboxMessage with SENDING state
        outbox.save()
        SelrofenCore.postEvent(UploadMessageService.Event(UploadState.SAVE, uploadParams.tagID, true, outbox.vGroupId, outbox))
        var transitiveTrust = false
        var unverifiedUsers: List<SelrofenConvoUser> = emptyList()
        // With transitive trust, recipients without a transitive key are removed from
        // uploadParams.recipients before validation. They are later listed in the upload error as
        // USER_VALIDATION_ERROR.
        if (requiresTransitiveTrustValidation(convo, outbox)) {
            transitiveTrust = true
            unverifiedUsers = removeUnverifiedUsers(uploadParams.recipients)
        }
        val (errorCode, validationResults) = validateUsers(uploadParams.recipients, transitiveTrust)
        // When validation returns an error code, the stored payload records it as an upload error.
        // The user and device suspension codes map to their own error codes. Anything else,
        // including the -1 from a network failure, maps to SERVER_ERROR.
        if (errorCode != 0) {
            try {
                val code = when(errorCode) {
                    SelrofenAPICode.USER_SUSPENDED ->  ErrorCode.USER_SUSPENDED 
                    SelrofenAPICode.DEVICE_SUSPENDED ->  ErrorCode.DEVICE_SUSPENDED 
                    else -> ErrorCode.SERVER_ERROR
                }
                val updatedPayload = MessageBody.parseFrom(outbox.messagePayload).toBuilder()
                        .addUploadErrors(UploadError.newBuilder()
                                .setErrorCode(code)
                                .setDebugMessage("Server error code: $errorCode")
                                .setSourceDevice(1L)
                                .build())
                        .build()
                        .toByteArray()
                // We update the stored outbox message with the upload error
                outbox.messagePayload = updatedPayload
                outbox.save()
                composeContext.setPayload(updatedPayload)
            } catch (e: Exception) {
                Timber.e("Unable to add error to message")
                Timber.e(e)
            }
        }
        if (errorCode == 0 && validationResults != null) {
            var complianceHash: String? = null
            // The compliance bot hash is known only for enterprise and pro builds. It is used to
            // keep the bot out of the data-bot checks and out of the upload error lists.
            if (SelrofenCore.isEnterprise()) {
                complianceHash = SelrofenCore.getDeviceConfig().complianceBotServerIDHash
            } else if (SelrofenCore.isPro() && !SelrofenCore.isEnterprise()) {
                complianceHash = session.settings.complianceBotServerIDHash
            }
            // Data-retention bots other than the compliance bot must each be vouched for by an
            // attestation.
            val databotList = ArrayList<SelrofenUserValidatorResult>()
            for (data in validationResults) {
                val databot = ((complianceHash != null) && (data.user.serverIdHash == complianceHash))
                if (data.isDataRetentionBot && !databot) {
                    databotList.add(data)
                }
            }

            // Only results that are not data-retention bots and carry an attestation payload can
            // vouch for a bot.
            val attestationList = ArrayList<SelrofenUserValidatorResult>()
            for (data in validationResults) {
                if (data.hasAttestation() && data.attestationPayload != null && !data.isDataRetentionBot) {
                    attestationList.add(data)
                }
            }
            // Check if the message is an edit message before proceeding.
            // Only the original sender of the message can directly edit the message.
            if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
                try {
                    val messageBody = MessageBody.parseFrom(outbox.messagePayload)
                    var originalMessage: SelrofenMessageInterface? = null
                    if (messageBody.hasEdit()) {
                        val edit = messageBody.edit
                        val msgId = edit.messageID
                        messageRepository.getMessage(msgId).blockingGet().value?.let {
                            originalMessage = it
                        }
                    } else if (messageBody.hasEditContent()) {
                        val editContent = messageBody.editContent
                        val msgId = editContent.messageID
                        messageRepository.getMessage(msgId).blockingGet().value?.let {
                            originalMessage = it
                        }
                    }

                    if (originalMessage != null) {
                        if (outbox.sender != originalMessage?.sender) {
                            Timber.e("Edit Message is not from original sender")
                            outbox.delete()
                            SelrofenBugReporter.report(Exception("Edit Message is not from original sender"), Severity.ERROR)
                            return false
                        }
                    }
                } catch (e: Exception) {
                    Timber.e("Unable to validate edit message")
                    outbox.delete()
                    SelrofenBugReporter.report(e, Severity.ERROR)
                    return false
                }
            }

            val failedValidationUsers = HashMap<String, SelrofenUserInterface>()
            val errorCodes = HashMap<String, ErrorCode>()
            val benchmark = System.currentTimeMillis()
            Timber.d("Benchmark Encode Message started: $benchmark")
            var failedUser = false
            // Every result is processed, even after a failure, so that errorCodes and
            // failedValidationUsers collect all rejected users for the upload error.
            for (result in validationResults) {
                val recipient = result.user
                val code = result.apiCode
                if (!processValidatedUser(composeContext, uploadParams, convo, recipient, code, failedValidationUsers, errorCodes)) {
                    Timber.e("Unable to validate user: ${result.user.serverIdHash}")
                    failedUser = true
                }
            }
            // Users recorded by the -34 path of processValidatedUser make a control message fail
            // unless the compose context allows continuing.
            val failedMandatoryUsers = failedValidationUsers.isNotEmpty() && (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL)

            // If any data bot is present and there are no attestations, the send fails at once.
            if (databotList.isNotEmpty() && attestationList.isEmpty()) {
                Timber.e("Message failed to send, not a valid number of attestation")
                postSendFailureEvent(uploadParams, outbox, null)
                return false
            }
            val invalidDataBots = HashMap<String, SelrofenUserInterface>()
            // A data bot passes if at least one attestation validates it. For example, with two
            // attestations where only the second matches, the bot passes on the second.
            for (dataBotResult in databotList) {
                var dataBotValidated = false
                for (attestationResult in attestationList) {
                    val user = dataBotResult.user
                    val payload = attestationResult.attestationPayload
                    val userServerIdHash = attestationResult.user.serverIdHash
                    if (validateBot(user, payload, userServerIdHash)) {
                        dataBotValidated = true
                        break
                    }
                }
                if (!dataBotValidated) {
                    invalidDataBots[dataBotResult.user.userIDHash] = dataBotResult.user
                }
            }
            // A failed bot posts a send failure, and the method then reaches its final return
            // false.
            if (invalidDataBots.isNotEmpty()) {
                Timber.e("Message failed to send. Failed bot validation")
                postSendFailureEvent(uploadParams, outbox, null)
            } else {
                // The upload error lists every user with a mapped error code, then every user
                // recorded by -34 or removed for having no transitive key, marked
                // USER_VALIDATION_ERROR. The compliance bot is left out in both cases.
                val uploadErrorBuilder = UploadError.newBuilder()
                for ((key, value) in errorCodes) {
                    // If user is compliance bot we do not include it in the upload errors
                    if (complianceHash.isNullOrEmpty() || key != complianceHash) {
                        uploadErrorBuilder.addUsers(UploadError.User.newBuilder().setIdHash(key).setErrorCode(value).build())
                    }
                }
                if (failedValidationUsers.isNotEmpty() || unverifiedUsers.isNotEmpty()) {
                    // We append the users that was not transitive verified
                    val failedUsers = listOf(failedValidationUsers.keys, unverifiedUsers.map { it.serverIDHash }).flatten().distinct()
                    for (key in failedUsers) {
                        // If user is compliance bot we do not include it in the upload errors
                        if (complianceHash.isNullOrEmpty() || key != complianceHash) {
                            uploadErrorBuilder.addUsers(UploadError.User.newBuilder().setIdHash(key).setErrorCode(ErrorCode.USER_VALIDATION_ERROR).build())
                        }
                    }
                }
                // The error is attached only when it names at least one user. The outbox payload
                // and the compose context are updated, and the outbox is saved later by
                // sendSwitchboardPacket.
                if (uploadErrorBuilder.usersList.isNotEmpty()) {
                    uploadErrorBuilder.errorCode = ErrorCode.USER_VALIDATION_ERROR
                    uploadErrorBuilder.sourceDevice = 1L
                    val messageBody = uploadParams.messagePayload.addUploadErrors(uploadErrorBuilder.build()).build().toByteArray()
                    // We update the outbox message with the upload error
                    outbox.messagePayload = messageBody
                    composeContext.setPayload(messageBody)
                }

                // The message is sent when no user failed, or when the compose context allows
                // continuing despite failures, which generateComposeContext turns off for
                // create-room messages.
                if ((!failedUser && !failedMandatoryUsers) || composeContext.continueOnFailure) {
                    if (uploadParams.messagePayload.hasControl()) {
                        val control = uploadParams.messagePayload.control
                        // Outgoing control messages must pass the room state manager's check.
                        // Otherwise the send fails with an unknown-error message.
                        if (!roomStateManager.validateOutgoingControlMessage(control)) {
                            SelrofenBugReporter.report(Exception("Unable to validate control message for CRS"), Severity.WARNING)
                            postSendFailureEvent(uploadParams, outbox, context.getString(R.string.event_string_an_unknown_error_occurred))
                            return false
                        }
                    }

                    // Any exception from the switchboard upload, including the one thrown when
                    // switchboard uploads are not enabled, is reported, posted as a send failure
                    // and returned as false.
                    val id = try {
                        if (enableSwitchboardUploads) {
                            uploadMessageSwitchboard(composeContext, uploadParams, convo, outbox, validationResults, benchmark)
                        } else {
                            throw IllegalStateException("Legacy uploads through postMessage are not supported anymore, check with server admin")
                        }
                    } catch (e: Exception) {
                        Timber.e(e)
                        SelrofenBugReporter.report(e)
                        postSendFailureEvent(uploadParams, outbox, context.getString(R.string.event_string_an_unknown_error_occurred))
                        false
                    }

                    // After an upload attempt, every validation result and the compose context are
                    // closed, whether or not the upload succeeded.
                    for (result in validationResults) {
                        result.close()
                    }
                    try {
                        composeContext.close()
                    } catch (e: Exception) {
                        Timber.e(e)
                        SelrofenBugReporter.report(Exception("Unable to close message context", e))
                    }

                    return id
                } else {
                    Timber.e("An error occurred while sending the message. Error occurred: " +
                        "$failedUser, unverified users: $failedMandatoryUsers, failed users: ${failedValidationUsers.isNotEmpty()}")

                    // The error text lists the display names of the failed users. For example, "X,
                    // Y, " becomes "X, Y " once its last comma is removed.
                    val errorMsg = StringBuilder()
                    if (failedValidationUsers.isNotEmpty()) {
                        failedValidationUsers.values.forEach { failedUser ->
                            Timber.e("Failed to validate ${failedUser.serverIdHash}")
                            errorMsg.append("${failedUser.primaryName}, ")
                        }
                        errorMsg.deleteCharAt(errorMsg.lastIndexOf(","))
                    } else {
                        // Error due to time validation or other kind of error
                        errorMsg.append(context.getString(R.string.event_string_validation_error_occurred))
                    }
                    // Passing the failed users makes postSendFailureEvent post its own event that
                    // lists them, instead of the generic failure event from markMessageAsFailed.
                    postSendFailureEvent(uploadParams, UploadState.UPLOAD, outbox, failedValidationUsers.values.toList(), errorMsg.toString())
                }
            }
        } else {
            // This branch covers a non-zero error code and also a zero code that came without
            // results. Only the two suspension codes additionally post a suspension event.
            Timber.e("Message failed to send. Missing user validation results")
            postSendFailureEvent(uploadParams, outbox, null)

            // If the user or device is suspended, post a suspension event
            if (errorCode == SelrofenAPICode.USER_SUSPENDED || errorCode == SelrofenAPICode.DEVICE_SUSPENDED) {
                Timber.i("User was suspended, posting event")
                SelrofenCore.postEvent(UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.USER_SUSPENDED))
            }
        }
        return false
    }

    private fun validateBot(bot: SelrofenUserInterface, attestation: String, userServerHash: String): Boolean {
        try {
            // Attestation is expected to get back
            // {
            //      "sub": "<String>", user_server_hash
            //      "compliance_username_hash": "<String>", compliance_bot_server_hash
            //      "network_id": "<U64String>"
            //      "compliance_public_key": "<HexString>"
            //      "domain":"<String>"
            // }
            val json = JSONObject(attestation)
            // JSONObject.get throws for a missing key, so an attestation without any of these
            // fields ends in the catch and fails.
            val subHash = json.get("sub")
            val downBotHash = json.get("compliance_username_hash")
            val networkId = json.get("network_id")
            val downBotPublicKey = json.get("compliance_public_key")
            val domain = json.get("domain")
            // The attestation key is lowercased before it is compared with HexUtils' hex string of
            // the bot's signing key.
            val downBotPublicKeyString = downBotPublicKey.toString().lowercase(Locale.ROOT)
            val botKeyHex = HexUtils.toHexString(bot.userSigningKey)
            // All four fields must match: the bot hash, the network id, the subject as the
            // attesting user's hash, and the public key. The domain is copied to the bot only when
            // all of them match.
            val validate = (downBotHash == bot.serverIdHash) &&
                    (networkId == bot.networkID) &&
                    (subHash == userServerHash) &&
                    (downBotPublicKeyString == botKeyHex)
            if (validate) {
                // If validation success we set the domain to the bot
                bot.domain = domain.toString()
            }
            return validate
        } catch (e: Exception) {
            Timber.e(e)
            SelrofenBugReporter.report(Exception("Unable to validate Bot information", e))
        }
        return false
    }

	/**
	 * Validates a list of ConvoUsers against their keys using the getUserInfo.php
	 * endpoint in validation mode.
	 *
	 * @param recipients a list of ConvoUsers with keys to validate
	 * @param useTransitiveKeys whether to send the transitive key in the validation request
	 * @return an int response code and a list of SelrofenUserValidatorResult in the case of success.
	 *
	 * On failure the list is null
	 *
	 */
	private fun validateUsers(
		recipients: List<SelrofenConvoUser>,
		useTransitiveKeys: Boolean
	): Pair<Int, List<SelrofenUserValidatorResult>?> {
		// The cast throws ClassCastException if a recipient's user is not a SelrofenUser. This
		// happens outside the try, so it reaches the caller instead of yielding (-1, null).
		val users: Array<SelrofenUser?> = recipients.map { convoUser -> convoUser.user as SelrofenUser }.toTypedArray()
		// Transitive keys are sent only when requested. Otherwise the validator gets an empty key
		// array.
		val keys: Array<SelrofenMemberKeys?> = if (useTransitiveKeys) {
			recipients.map { convoUser ->
				SelrofenMemberKeys(convoUser.serverIDHash, convoUser.transitiveKey)
			}.toTypedArray()
		} else {
			arrayOfNulls(0)
		}

		try {
			val networkBenchmark = System.currentTimeMillis()
			val userValidator = SelrofenUserValidator(users, keys, false, false, true)
			val response = userValidator.makeServerCall(networkBenchmark)

			var apiCode: Int

			// A missing or unsuccessful HTTP response closes the response and falls through to
			// (-1, null).
			if (response == null || !response.isSuccessful) {
				Timber.e("Unable to validate users. Server returned an http code " + response?.code)
				response?.close()
			} else {
				val processingBenchmark = System.currentTimeMillis()

				val responseData: ByteArray? = response.body?.bytes()
				// The code starts at -1, so an empty or missing body is treated as a failure.
				apiCode = -1

				if (responseData != null && responseData.isNotEmpty()) {
					// A one-byte body is read as a numeric API code, so "5" gives 5. A non-numeric
					// byte makes toInt throw, and the catch returns (-1, null). Longer bodies
					// count as success and are parsed into results.
					if (responseData.size < 2) {
						// try to get an api error code from the response
						apiCode = String(responseData).toInt()
					} else {
						// longer responses carry the validation data
						apiCode = 0
					}
				}

				if (apiCode == 0) {
					Timber.d("Benchmark getUserInfo.php Processing started: $processingBenchmark")
					val results = userValidator.processServerResponse(responseData)
					Timber.d("Benchmark getUserInfo.php Processing total time: " + (System.currentTimeMillis() - processingBenchmark))
					return Pair(apiCode, results.toList())
				} else {
					// we have an api error code, return it
					Timber.e("Unable to validate users. Server returned an Selrofen Api code $apiCode")
					return Pair(apiCode, null)
				}
			}
		} catch (e: Exception) {
			logNetworkError(e)
		}

		return Pair(-1, null)
	}

	/**
	 * Determines whether transitive keys should be included when validating
	 * the recipients of the outbox message.
	 *
	 * @return true if transitive keys should be validated
	 */
	private fun requiresTransitiveTrustValidation(
		convo: SelrofenConvoInterface,
		outbox: SelrofenOutbox
	): Boolean {
		// Room WTF messages don't include transitive keys
		if (outbox.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF) {
			// Checked by message type before the convo type is considered.
			return false
		}

		// Neither do room key recovery requests
		if (outbox.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST) {
			return false
		}

		// Group chats use transitive keys unless this is a key validation message
		var result = (!convo.isPrivateChat && outbox.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION)

		// While the room is syncing, leave and delete messages skip transitive keys
		if (result && convo.isSyncing) {
			result = (outbox.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_LEAVEROOM &&
				outbox.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_DELETEROOM)
		}

		// For example, a group room that is syncing and sends a leave-room message returns false,
		// while the same room sending text returns true.
		return result
	}

	/**
	 * removeUnverifiedUsers
	 *
	 * Removes recipients that have no transitive key
	 *
	 * @param recipients - mutable list of SelrofenConvoUsers sending to
	 * @return - list of the removed users or empty list
	 */
	private fun removeUnverifiedUsers(recipients: MutableList<SelrofenConvoUser>): List<SelrofenConvoUser> {
		val removedUsers = ArrayList<SelrofenConvoUser>()

		// The iterator removes entries from the caller's list itself, so uploadParams.recipients
		// loses these users before validation.
		val it = recipients.iterator()
		while (it.hasNext()) {
			val recipient = it.next()

			// users without a transitive key can't be sent to
			if (recipient.transitiveKey == null || recipient.transitiveKey.isEmpty()) {
				Timber.e("Removing user with no transitive key: " + recipient.serverIDHash)
				removedUsers.add(recipient)
				it.remove()
			}
		}

		return removedUsers
	}

	/**
	 * processValidatedUser
	 *
	 * Used to interpret results of user validation request.
	 *
	 * @param message - MessageContext, which is being sent
	 * @param uploadParams - MessageUploadParams sent to upload processor
	 * @param user - the recipient being validated
	 * @param apiCode - the selrofen api code, which was returned from server
	 * @param invalidatedUsers - the users which have invalid transitive keys
	 * @param errorCodes - receives an upload error for each rejected user
	 * @return true if the user can be sent to, false otherwise
	 */
	private fun processValidatedUser(
		message: SelrofenComposeCtx,
		uploadParams: MessageUploadParams,
		convo: SelrofenConvoInterface,
		user: SelrofenUserInterface,
		apiCode: SelrofenAPICode,
		invalidatedUsers: HashMap<String, SelrofenUserInterface>,
		errorCodes: HashMap<String, ErrorCode>
	): Boolean {
		// Any exception while processing returns false without an errorCodes entry, so the user
		// counts as a failed user without being named in the upload error.
		try {
			Timber.i("Processing user validation result for ${user.serverIdHash} with apiCode ${apiCode.value}")

			val outboxMessage = message.outboxMessage
			val messageType = outboxMessage.messageType
			val msgClass = outboxMessage.msgClass

			// for key validation or recovery messages, reset apps that failed key verification to unverified
			if (msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION || SelrofenMsgType.isRecoveryType(messageType)) {
				// For key validation and recovery messages, apps and validator apps whose key
				// verification failed are reset to unverified before the result is judged.
				for (app in user.apps) {
					if (app.keyVerificationStatusInt == SelrofenKeyVerificationStatus.KEY_VERIFICATION_FAILED.value) {
						app.setToUnverified()
					}
				}

				for (app in user.validatorApps) {
					if (app.keyVerificationStatusInt == SelrofenKeyVerificationStatus.KEY_VERIFICATION_FAILED.value) {
						app.setToUnverified()
					}
				}
			}

			// the self user having no other apps is still valid
			if (apiCode.value == 27) {
				// Code 27 is accepted only for the current user. For any other user it falls
				// through to the generic non-zero branch and is recorded as USER_VALIDATION_ERROR.
				if (user.isSelf) {
					Timber.i("User has no other apps, returning self user as valid")
					return true
				}
			}

			// map this code to a more specific error for the user
			if (apiCode.value == 2) {
				Timber.e("Unable to validate user, server returned a 2")

				// The conditions are checked in order and the first match decides. For example, an
				// inactive user who is also suspended gets USER_NOT_ACTIVE.
				val error: ErrorCode = when {
					user.isActive == false -> ErrorCode.USER_NOT_ACTIVE
					user.hasDevices() == false -> ErrorCode.USER_NO_ACTIVE_DEVICES
					user.isSuspended == true -> ErrorCode.USER_SUSPENDED
					user.isNonFederated == true -> ErrorCode.NETWORK_FEDERATION_FAILED
					else -> ErrorCode.USER_VALIDATION_ERROR
				}

				Timber.d("User error mapped to ${error.name}")
				errorCodes[user.serverIdHash] = error
				return false
			}

			if (apiCode.value == 66) {
				Timber.e("Unable to validate user, server returned a 66")

				errorCodes[user.serverIdHash] = ErrorCode.NETWORK_FEDERATION_FAILED
				return false
			}

			if (apiCode.value == 67) {
				Timber.e("Unable to validate user, server returned a 67")

				errorCodes[user.serverIdHash] = ErrorCode.USER_VALIDATION_ERROR
				return false
			}

			if (apiCode.value == 72) {
				Timber.e("Unable to validate user, server returned a 72")

				errorCodes[user.serverIdHash] = ErrorCode.GUEST_FEDERATION_DISABLED
				return false
			}

			if (apiCode.value == 73) {
				Timber.e("Unable to validate user, server returned a 73")

				errorCodes[user.serverIdHash] = ErrorCode.GUEST_BLOCKED
				return false
			}

			if (apiCode.value == 74) {
				Timber.e("Unable to validate user, server returned a 74")

				errorCodes[user.serverIdHash] = ErrorCode.GUEST_SENDER_ASSOCIATION_FAILED
				return false
			}

			if (apiCode.value == 75) {
				Timber.e("Unable to validate user, server returned a 75")

				errorCodes[user.serverIdHash] = ErrorCode.GUEST_RECEIVER_ASSOCIATED_FAILED
				return false
			}

			// check if we have selected device key exchange, if so we need to filter down validator apps to just that one
			val selectedAppIDHash = uploadParams.recoveryResponseAppIDHash
			// When a recovery response targets one app, every other validator app is removed from
			// this user. If none is left, the user fails with USER_NO_ACTIVE_DEVICES.
			if (!selectedAppIDHash.isNullOrEmpty()) {
				// the app id hash to keep
				val validatorApps = uploadParams.recoveryResponseAppIDHash

				for (app in user.validatorApps) {
					if (app.serverAppID != validatorApps) {
						Timber.d("Removing app %s from recipient %s", app.serverAppID, user.primaryName)
						user.removeValidatorApp(app)
					} else {
						Timber.d("Sending to app %s for recipient %s", app.serverAppID, user.primaryName)
					}
				}

				// no valid apps found, return error
				if (user.validatorApps.isEmpty()) {
					Timber.e("Unable to validate user, user has no valid device")
					errorCodes[user.serverIdHash] = ErrorCode.USER_NO_ACTIVE_DEVICES
					return false
				}
			}

			// Code -34 outside key validation always returns false. For other users it records the
			// user as invalidated instead of adding an error code, and asks the user status
			// manager to refresh that user.
			if ((apiCode.value == -34) && (msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION)) {
				if (!user.isSelf) {
					Timber.e("Processing -34 error for user %s", user.serverIdHash)
					invalidatedUsers[user.serverIdHash] = user

					// for group control messages, clear the user's public key from the active members
					if (!convo.isPrivateChat && msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
						try {
							Timber.i("Checking for invalid transitive keys for user %s in outgoing control message", user.serverIdHash)

							val messageBody = MessageProto.MessageBody.parseFrom(outboxMessage.messagePayload)
							val messageBodyBuilder = messageBody.toBuilder()

							if (messageBody.hasControl()) {
								val control = messageBody.control
								val controlBuilder = control.toBuilder()

								if (control.hasUpdate()) {
									val update = control.update
									val updateBuilder = update.toBuilder()
									val activeMembers = update.activeMembersList
									val updatedActiveMembers = ArrayList<MessageProto.MessageBody.Control.RoomMember>()

									for (member in activeMembers) {
										if (member.idhash != user.serverIdHash) {
											updatedActiveMembers.add(member)
										} else {
											Timber.i("Removing invalid transitive key for user %s in outgoing control message", user.serverIdHash)
											updatedActiveMembers.add(member.toBuilder().clearPubkey().build())
										}
									}

									// rebuild the control message with the updated members
									updateBuilder.clearActiveMembers()
									updateBuilder.addAllActiveMembers(updatedActiveMembers)

									controlBuilder.clearUpdate()
									controlBuilder.setUpdate(updateBuilder)

									messageBodyBuilder.clearControl()
									messageBodyBuilder.setControl(controlBuilder)

									val body = messageBodyBuilder.build().toByteArray()
									outboxMessage.messagePayload = body
									outboxMessage.save()

									// update the payload reference in the message
									message.setPayload(body)
								}
							}
						} catch (e: Exception) {
							Timber.e(e)
						}
					}

					SelrofenSession.getActiveSession()!!.userStatusManager.refreshUsers(listOf(user), false, true) { }
				}

				return false
			} else if (apiCode.value != 0) {
				// Any other non-zero code fails other users with USER_VALIDATION_ERROR, while the
				// current user is still accepted.
				if (!user.isSelf) {
					Timber.e("Unable to validate user, got an unknown error: " + apiCode.value)
					errorCodes[user.serverIdHash] = ErrorCode.USER_VALIDATION_ERROR
					return false
				}
			}

			return true
		} catch (e: Exception) {
			Timber.e(e)
			return false
		}
	}

    @Throws(InvalidProtocolBufferException::class)
    private fun uploadMessageSwitchboard(
        composeContext: SelrofenComposeCtx,
        uploadParams: MessageUploadParams,
        convo: SelrofenConvoInterface,
        outboxMessage: SelrofenOutbox,
        validationResults: List<SelrofenUserValidatorResult>,
        encodeMessageStartTime: Long
    ): Boolean {
        val messageType = outboxMessage.messageType
        // In secure rooms and group conversations, except for room WTF and key-recovery requests,
        // each recipient is signed for with the convo member's transitive key when that member
        // exists, and with the user's own signing key otherwise.
        if ((convo.isSecureRoom || convo.isGroupConversation)
            && messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOMWTF
            && messageType != SelrofenMsgType.SELROFEN_MSGTYPE_CTRL_ROOM_KEY_RECOVERY_REQUEST
        ) {
            // Pass each recipient's signing key for this room to the compose context
            val memberKeys = ArrayList<SelrofenMemberKeys>()
            composeContext.recipients.forEach { user ->
                // If the convo has a key for this user, use its transitive key. Otherwise use
                // the user's signing key
                val convoMember = convo.getUser(user.serverIdHash)
                memberKeys.add(
                    if (convoMember != null) {
                        SelrofenMemberKeys(user.serverIdHash, convoMember.transitiveKey)
                    } else {
                        SelrofenMemberKeys(user.serverIdHash, user.userSigningKey)
                    }
                )
            }
            composeContext.setSigningKeys(memberKeys)
        }
        var composeReceiptNew =
            composeContext.getComposeReceiptNew(validationResults.toTypedArray(), messageType, uploadParams.roomVersion)

        // Once the receipt exists, the per-app key data on the recipients is cleared.
        composeContext.recipients.forEach { user -> user.clearAppKeyInfo() }
        val afterGetFunctionTime = System.currentTimeMillis()
        val totalTime = afterGetFunctionTime - encodeMessageStartTime
        Timber.d("Benchmark Encode Message total time: $totalTime")
        when {
            // A null receipt means no recipient devices. The message is marked as sent locally,
            // and no packet is sent.
            composeReceiptNew == null -> {
                // No recipient devices, so fake the success
                Timber.d("Posting fake success event because there are no recipient devices")
                postFakeSendSuccessEvent(uploadParams, outboxMessage, convo)
                return true
            }
            composeContext.isErrorState && composeContext.status.value != 0 -> {
                // A recovery message that failed to encode and is not local is saved and queued
                // for resending through the upload service, instead of being failed.
                if (!composeReceiptNew.isLocal && SelrofenMsgType.isRecoveryType(messageType)) {
                    Timber.i("Resending WTF/TITF message for convo ${outboxMessage.vGroupId}")
                    // Save before resending
                    outboxMessage.save()
                    UploadMessageService.resendMessage(
                        context,
                        outboxMessage.vGroupId,
                        outboxMessage.id,
                        uploadParams.secureRoomOperation
                    )
                } else {
                    Timber.e("Message failed to send. Compose context is in an error state. Error: %d", composeContext.status.value)
                    postSendFailureEvent(
                        uploadParams,
                        UploadState.UPLOAD,
                        outboxMessage,
                        context.getString(R.string.event_string_an_unknown_error_occurred)
                    )
                }
                return false
            }
        }

        if (outboxMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
            // For file messages, the payload carries the uploaded file's GUID and domain,
            // so the message is encoded again after the file is uploaded.
            if (session.fileApiVersion >= 2) {
                val fileParams = uploadParams.fileUploadParams!!
                // Upload through the proxy and replace the guid and domain in the payload
                val guid = fileParams.guid

                val previewGuid = fileParams.previewGuid
                // The preview upload is best effort. On failure the payload keeps its preview guid
                // and domain, and the send continues.
                if (!previewGuid.isNullOrEmpty()) {
                    val previewFileUploadResponse = fileManager.uploadFileWithProxy(previewGuid, convo.vGroupID)
                    if (previewFileUploadResponse != null && previewFileUploadResponse.guid.isNotBlank()) {
                        uploadParams.fileUploadParams!!.previewGuid = previewFileUploadResponse.guid
                        uploadParams.messagePayload.fileBuilder.previewDataBuilder.guid = previewFileUploadResponse.guid
                        uploadParams.messagePayload.fileBuilder.previewDataBuilder.domain = previewFileUploadResponse.domain
                    } else {
                        Timber.e("Error uploading preview file with proxy")
                    }
                }

                // Success with a blank guid and any non-success result both end the send; only a
                // SelrofenResult.Error result also deletes the message, other non-success results
                // keep it.
                when (val fileUploadMessageResponse = fileManager.uploadFileWithProxyWithResponse(guid, convo.vGroupID)) {
                    is SelrofenResult.Success -> {
                        val fileUploadResponse = fileUploadMessageResponse.value
                        if (fileUploadResponse.guid.isNotBlank()) {
                            uploadParams.fileUploadParams!!.guid = fileUploadResponse.guid
                            uploadParams.messagePayload.fileBuilder.fileMetadataBuilder.guid = fileUploadResponse.guid
                            uploadParams.messagePayload.fileBuilder.fileMetadataBuilder.domain = fileUploadResponse.domain
                            val messagePayload = uploadParams.messagePayload.build().toByteArray()
                            outboxMessage.messagePayload = messagePayload
                            composeContext.setPayload(messagePayload)
                            composeReceiptNew = composeContext.getComposeReceiptNew(validationResults.toTypedArray(), messageType, uploadParams.roomVersion)
                        } else {
                            Timber.e("Error uploading file with proxy")
                            postSendFailureEvent(
                                uploadParams,
                                outboxMessage,
                                context.getString(R.string.event_string_unable_to_upload_file),
                                shouldFallBackOnFailure = true,
                                shouldDeleteMessageOnFailure = false
                            )
                            return false
                        }
                    }
                    else -> {
                        Timber.e("Error uploading file with proxy")
                        postSendFailureEvent(
                            uploadParams,
                            outboxMessage,
                            context.getString(R.string.event_string_unable_to_upload_file),
                            shouldFallBackOnFailure = true,
                            shouldDeleteMessageOnFailure = fileUploadMessageResponse is SelrofenResult.Error
                        )
                        return false
                    }
                }
            } else {
                // Older file APIs upload by guid without a proxy and only update the domain in the
                // payload before encoding again.
                val fileParams = uploadParams.fileUploadParams!!
                val guid = fileParams.guid
                val result = fileManager.uploadFile(guid)
                if (result.success) {
                    // Update the payload of the new message with this domain
                    uploadParams.messagePayload.fileBuilder.fileMetadataBuilder.domain = result.domain
                    val messagePayload = uploadParams.messagePayload.build().toByteArray()
                    outboxMessage.messagePayload = messagePayload
                    composeContext.setPayload(messagePayload)
                    composeReceiptNew = composeContext.getComposeReceiptNew(validationResults.toTypedArray(), messageType, uploadParams.roomVersion)
                } else {
                    Timber.e("Error uploading file without proxy")
                    postSendFailureEvent(
                        uploadParams,
                        outboxMessage,
                        context.getString(R.string.event_string_unable_to_upload_file),
                        shouldFallBackOnFailure = true
                    )
                    return false
                }
            }
        }

        // The final receipt, encoded again for file messages, is what goes into the packet.
        return sendSwitchboardPacket(
            composeContext,
            uploadParams,
            composeReceiptNew.encryptedMessage,
            convo,
            outboxMessage
        )
    }

    /**
     * Create the switchboard object from the newly created message and send to switchboard.
     *
     * @param composeContext
     * @param uploadParams
     * @param encryptedMessage
     * @param convo
     * @param message
     * @return Whether the message was sent to switchboard.
     */
    private fun sendSwitchboardPacket(
        composeContext: SelrofenComposeCtx,
        uploadParams: MessageUploadParams,
        encryptedMessage: EncryptedMessage,
        convo: SelrofenConvoInterface,
        message: SelrofenOutbox
    ): Boolean {
        try {
            Timber.i("Sending message to Switchboard")

            // Create sender info object
            val session = SelrofenSession.getActiveSession()!!
            val senderInfo = SwitchboardProto.SwitchboardMessage.SenderInfo.newBuilder()
                .setUsernameHash(session.usernameHash)
                .setAppId(session.appID)
                .setDeviceId(session.deviceID)
                .setCorrelationId(session.sessionID.toString())
                .build()

            // Create SendMessage object with encryptedMessage
            val sendMessageBuilder = SwitchboardProto.SwitchboardMessage.SendMessage.newBuilder()
                .setSender(senderInfo)
                .setVgroupId(message.vGroupId)
                .setTtl(message.plaintextTTL)
                .setMessageType(message.messageType.value)
                .setClientMsn(session.account.nextUploadMSN)

            // Local messages are sent without an encrypted payload
            if (!encryptedMessage.isLocal) {
                Timber.d("Adding encrypting message packet to Switchboard")
                sendMessageBuilder
                    .addAllOutbox(encryptedMessage.outboxes)
                    .addAllRecipients(encryptedMessage.recipients)
                    .setEncryptedMessage(ByteString.copyFrom(encryptedMessage.payload))
                // The message hash is the hex form of the SHA-256 digest of the encrypted payload.
                val payloadDigest = CryptoEngine.digest(encryptedMessage.payload, null, Digest.sha256())
                sendMessageBuilder.messageHash = HexUtils.toHexString(payloadDigest)
            }

            val sendMessage = sendMessageBuilder.applyCRSProperties(roomStateManager, convo, uploadParams.messagePayload)
                .build()

            val switchboardMessage = SwitchboardProto.SwitchboardMessage.newBuilder()
                .setSendMessage(sendMessage)
                .build()

            // Send the message
            val success = switchboard.sendPacket(switchboardMessage, false)

            // The MSN is stored on the message and the message is saved before
            // persistNextUploadMSN is called, so the confirmation lookup by MSN can find it.
            if (success) {
                if (!encryptedMessage.isLocal) {
                    // Store the message key
                    message.cachedKey = encryptedMessage.key
                }

                // Send was successful, so record the MSN on the local message and persist the next one
                message.uploadMSN = session.account.nextUploadMSN
                message.save()
                session.account.persistNextUploadMSN()

                // Update the convo's last message properties
                if (
                    message.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL &&
                    message.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT
                    && message.msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION
                ) {
                    convo.lastUpdateTimestamp = message.msgTimestamp
                    convo.setLastUserVisibleMessage(message)
                    convo.lastOutgoingMessageTimestamp = message.msgTimestamp

                    // Refresh the last message for calls
                    if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
                        convo.refreshLastUserVisibleMessage()
                    }

                    // Save convo to flush timestamp changes
                    convoRepository.add(convo)
                }

                // In a private chat, the one-to-one user is marked as last messaged only when the
                // context has more than one recipient.
                if (convo.isPrivateChat && composeContext.recipients.size > 1) {
                    convo.oneToOneUser.user.setLastMessaged()
                }
            } else {
                // A refused packet is reported as a network error with fallback, so retryable
                // messages inside their window become UNSENT_RETRYABLE.
                postSendFailureEvent(
                    uploadParams,
                    message,
                    context.getString(R.string.api_error_network),
                    shouldFallBackOnFailure = true
                )
                sawNetworkError = true
            }
            return success
        } catch (e: Exception) {
            logNetworkError(e)
            // Network errors are posted with a null error string
            if (e is SSLException || e is UnknownHostException || e is SocketTimeoutException) {
                postSendFailureEvent(uploadParams, message, null, shouldFallBackOnFailure = true)
            } else {
                postSendFailureEvent(
                    uploadParams,
                    message,
                    context.getString(R.string.event_string_unknown_error_sending_message),
                    shouldFallBackOnFailure = true
                )
            }
            return false
        }
    }

    @Throws(InvalidProtocolBufferException::class)
    private fun postFakeSendSuccessEvent(uploadParams: MessageUploadParams, outbox: SelrofenOutbox, convo: SelrofenConvoInterface) {
        Timber.i("Faking send event for message ID: ${outbox.id}")
        // A message without a server id gets a random UUID, so it can be marked as succeeded like
        // a confirmed one.
        val messageID = if (outbox.srvMsgID.isNullOrBlank()) {
            UUID.randomUUID().toString()
        } else {
            outbox.srvMsgID
        }
        // msgTimestamp is in seconds and is converted to microseconds here, because
        // markMessageAsSucceeded converts back. For example, 100 s becomes 100,000,000 µs, which
        // stores msgTimestamp 100 and usec 0.
        markMessageAsSucceeded(outbox, messageID, TimeUnit.SECONDS.toMicros(outbox.msgTimestamp))
    }

    private fun postSendSuccessEvent(uploadParams: MessageUploadParams, outbox: SelrofenOutbox,
                                     convo: SelrofenConvoInterface) {
        outbox.readState = SelrofenMessage.ReadState.READ
        outbox.sentState = SelrofenMessage.SentState.SENT
        outbox.save()

        if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
            Timber.i("Updating old message with edited payload")

            var msgToEdit: SelrofenMessageInterface? = null
            val localMsgBody = ControlMessageUtil.parseMessageBody(outbox.messagePayload)
            var editMsgBody: MessageBody.Edit? = null
            var editContentMsgBody: MessageBody.EditContent? = null

            if (localMsgBody.hasEdit()) {
                editMsgBody = localMsgBody.edit

                val opt = messageRepository.getMessage(editMsgBody.messageID).blockingGet()
                if (opt.value != null) {
                    msgToEdit = opt.value
                }
            } else if (localMsgBody.hasEditContent()) {
                editContentMsgBody = localMsgBody.editContent

                val opt = messageRepository.getMessage(editContentMsgBody.messageID).blockingGet()
                if (opt.value != null) {
                    msgToEdit = opt.value
                }
            }

            if (msgToEdit == null) {
                Timber.e("Old message does not exist!")
            } else {
                Timber.d("Updating existing message")

                val isTextChanged = localMsgBody.isContentEdited
                val currMsgBodyProto = ControlMessageUtil.parseMessageBody(msgToEdit.messagePayload)
                val currMsgBody = currMsgBodyProto.toBuilder()

                when (msgToEdit.msgClass) {
                    SelrofenMsgClass.SELROFEN_MSGCLASS_TXT -> {
                        if (editMsgBody != null) {
                            currMsgBody.setText(editMsgBody.linkPreview)
                        } else {
                            currMsgBody.setText(editContentMsgBody!!.text)
                        }
                        if (isTextChanged) {
                            currMsgBody.setIsContentEdited(true)
                            currMsgBody.editTimestamp = outbox.msgTimestamp
                            msgToEdit.clearCachedText()
                            msgToEdit.lastEditTimestamp = outbox.msgTimestamp
                        }
                    }
                    SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> if (editMsgBody != null) {
                        currMsgBody.setLocation(editMsgBody.location)
                        currMsgBody.editTimestamp = outbox.msgTimestamp
                        msgToEdit.lastEditTimestamp = outbox.msgTimestamp
                    }
                    else -> {}
                }

                msgToEdit.messagePayload = currMsgBody.build().toByteArray()
                msgToEdit.save()

                if (isTextChanged) {
                    convo.refreshLastUserVisibleMessage()
                }

                SelrofenCore.postEvent(UploadMessageService.Event(UploadState.SAVE, uploadParams.tagID,
                    true, outbox.vGroupId, msgToEdit))
            }

            outbox.delete()
            SelrofenCore.postEvent(UploadMessageService.Event(UploadState.DELETE, uploadParams.tagID,
                true, outbox.vGroupId, outbox))
            return
        } else if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION) {
            Timber.i("Updating old message with reaction change")

            val reactionMsgBody = ControlMessageUtil.parseMessageBody(outbox.messagePayload).reactionMessage

            val opt = messageRepository.getMessage(reactionMsgBody.messageID).blockingGet()
            if (opt.value == null) {
                Timber.e("Old message does not exist!")
            } else {
                Timber.d("Updating existing message")

                val messageToUpdate = opt.value

                val payloadToUpdate = ControlMessageUtil.parseMessageBody(messageToUpdate.messagePayload).toBuilder()
                val updatedReactionList = payloadToUpdate.reactionsList.addOrRemove(
                        reactionMsgBody.identifier, outbox.sender.serverIdHash,
                        reactionMsgBody.hasAdded() && reactionMsgBody.added)
                payloadToUpdate.clearReactions()
                payloadToUpdate.addAllReactions(updatedReactionList)

                messageToUpdate.messagePayload = payloadToUpdate.build().toByteArray()
                messageToUpdate.save()
                SelrofenCore.postEvent(UploadMessageService.Event(UploadState.SAVE, uploadParams.tagID,
                    true, outbox.vGroupId, messageToUpdate))

                removePendingAction(messageToUpdate,
                        if (reactionMsgBody.added) PendingAction.ActionType.ADD_REACTION else PendingAction.ActionType.REMOVE_REACTION,
                        reactionMsgBody.identifier, true)
            }

            outbox.delete()
            SelrofenCore.postEvent(UploadMessageService.Event(UploadState.DELETE, uploadParams.tagID,
                true, outbox.vGroupId, outbox))
        } else if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            val event = SecureRoomManager.RoomOperation.Builder(uploadParams.secureRoomOperation)
                    .setSuccess(true)
                    .setMessage(outbox)
                    .build()
            Timber.d("Posting success message")
            roomStateManager.processRoomPersistenceEvent(event)
        } else if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION) {
            val user = convo.oneToOneUser.user
            val keyValidation = ControlMessageUtil.parseMessageBody(outbox.messagePayload).keyVerify
            val isResetVerification = !keyValidation.accept && keyValidation.reply && keyValidation.hasKey()
            val isPostponingVerification = keyValidation.hasPostponedIDHash() && keyValidation.postponedIDHash.length > 0
            val isVerificationSucces = keyValidation.accept && keyValidation.hasVerifiedKey()
            val isFailureMessage = !(keyValidation.reply || keyValidation.accept)
            if (isPostponingVerification) {
                Timber.i("Marking user as unverified because we sent a postpone verification message")
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.UNVERIFIED)
                roomStateManager.reAddUserToRooms(user)
            } else if (isVerificationSucces) {
                Timber.i("Marking user as verified because we sent a verified verification message")
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.VERIFIED)
                roomStateManager.reAddUserToRooms(user)
            } else if (isFailureMessage) {
                Timber.w("Marking user as failed because we sent a failure video verification message")
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.FAILED)
            } else if (isResetVerification) {
                Timber.w("Marking user as unverified because we sent a reset video verification message")
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.UNVERIFIED)
            }
            user.save()
            convo.refreshLastUserVisibleMessage()
            
            SelrofenSession.getActiveSession()?.contactManager?.postBackupIfNeeded()
        } else if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
            val callMsg = ControlMessageUtil.parseMessageBody(outbox.messagePayload)?.callmessage

            session.callManager.processOutgoingCallMessage(true, convo, outbox, callMsg!!)
            return
        }

        if (uploadParams.isNotificationReply) {
            SelrofenCore.getNotificationManager().addNewMessageReply(convo, outbox)
        }

        SelrofenCore.postEvent(UploadMessageService.Event(UploadState.UPLOAD, uploadParams.tagID, true,
            outbox.vGroupId, outbox))
    }

    /**
     * A failure that falls back leaves the message to be sent again, as a network failure does; one
     * that deletes the message removes it, and the event tells the screen it is gone.
     */
    private fun postSendFailureEvent(uploadParams: MessageUploadParams, outbox: SelrofenOutbox,
                                     errorMessage: String?,
                                     showErrorMessageAlert: Boolean = false,
                                     isNetworkFailure: Boolean = false,
                                     shouldFallBackOnFailure: Boolean = false,
                                     shouldDeleteMessageOnFailure: Boolean = false) {
        // Without deletion, the fallback flag is folded into isNetworkFailure, so a fallback
        // failure is retried the same way as a network failure.
        if (!shouldDeleteMessageOnFailure) {
            return postSendFailureEvent(uploadParams, UploadState.UPLOAD, outbox, errorMessage,
                    showErrorMessageAlert, isNetworkFailure || shouldFallBackOnFailure)
        }
        Timber.e("Message failed to send and is deleted. Error message: $errorMessage")
        // With deletion, the outbox is removed and a failed UPLOAD event is posted, and
        // markMessageAsFailed does not run.
        outbox.delete()
        SelrofenCore.postEvent(UploadMessageService.Event(UploadState.UPLOAD, uploadParams.tagID, false,
            errorMessage, outbox.vGroupId, outbox, emptyList()))
    }

    private fun postSendFailureEvent(uploadParams: MessageUploadParams, uploadState: UploadState,
                                     outbox: SelrofenOutbox, errorMessage: String?,
                                     showErrorMessageAlert: Boolean = false,
                                     isNetworkFailure: Boolean = false) =
            postSendFailureEvent(uploadParams, uploadState, outbox, emptyList(), errorMessage,
                    showErrorMessageAlert, isNetworkFailure)

    private fun postSendFailureEvent(uploadParams: MessageUploadParams, uploadState: UploadState,
                                     outbox: SelrofenOutbox, invalidatedUsers: List<SelrofenUserInterface?>,
                                     errorMessage: String?,
                                     showErrorMessageAlert: Boolean = false,
                                     isNetworkFailure: Boolean = false) {
        Timber.e("Message failed to send. Error message: $errorMessage")

        // markMessageAsFailed posts its generic event, asks for acknowledgement and shows the
        // failure notification only when no invalidated users were passed. When users are passed,
        // the event below, which lists them, is posted instead.
        markMessageAsFailed(outbox, invalidatedUsers.isEmpty(),
                invalidatedUsers.isEmpty() && showErrorMessageAlert, invalidatedUsers.isEmpty(),
                isNetworkFailure)

        if (invalidatedUsers.isNotEmpty()) {
            SelrofenCore.postEvent(UploadMessageService.Event(uploadState, uploadParams.tagID, false,
                errorMessage, outbox.vGroupId, outbox, invalidatedUsers))
        }
    }

    /**
     * Compare the last seen upload MSN with our current upload MSN. If the received MSN is behind,
     * the messages in between are marked as failed; if it is ahead, a critical error is reported.
     *
     * @param lastReceivedUploadMSN the most recently seen upload MSN for this device
     */
    private fun processUploadHandshake(lastReceivedUploadMSN: Long) {
        // MSNs of 0 or below are ignored.
        if (lastReceivedUploadMSN <= 0) {
            Timber.e("Received invalid upload MSN, ignoring: $lastReceivedUploadMSN")
            return
        }
        val currentUploadMSN = session.account.uploadMSN

        // When the server is behind this device, the messages after its last MSN are failed. When
        // it is ahead, a critical error is raised and no messages change.
        when {
            // Example: received 5, current 8 means the sent messages with MSN 6 through 8 are
            // marked failed; the server received 5.
            lastReceivedUploadMSN < currentUploadMSN ->
                processMessageErrors(lastReceivedUploadMSN + 1, currentUploadMSN)
            lastReceivedUploadMSN > currentUploadMSN ->
                processCriticalError(currentUploadMSN, lastReceivedUploadMSN)
        }
    }

    /**
     * Iterate over the messages whose MSN was skipped
     *
     * @param fromMSN lower bound MSN
     * @param toMSN upper bound MSN
     */
    private fun processMessageErrors(fromMSN: Long, toMSN: Long) {
        Timber.i("Processing message errors from $fromMSN to $toMSN")
        // Every result is cast to SelrofenOutbox, so this range query must return only sent messages
        // or the cast throws inside blockingForEach.
        messageRepository.getSentMessages(fromMSN..toMSN)
                .blockingForEach { abstractMsg ->
                    val message = abstractMsg as SelrofenOutbox
                    Timber.i("Marking message with MSN ${message.uploadMSN} as failed")

                    try {
                        // Each skipped message gets a SERVER_ERROR upload error. It is then failed
                        // without the network flag, so it ends UNSENT and is not retryable.
                        val uploadError = MessageBody.UploadError.newBuilder()
                                .setErrorCode(MessageBody.UploadError.ErrorCode.SERVER_ERROR)
                                .setSourceDevice(1)
                                .build()
                        val messageBody = MessageBody.parseFrom(message.messagePayload)
                                .toBuilder()
                                .addUploadErrors(uploadError)
                                .build()
                        message.messagePayload = messageBody.toByteArray()

                        message.save()
                    } catch (e: Exception) {
                        Timber.e("Unable to add error to message")
                        Timber.e(e)
                    }
                    markMessageAsFailed(message, withEvent = true, needsErrorMessageToBeAcknowledged = false, showFailedMessageNotification = true, isNetworkFailure = false)
                }
    }

    /**
     * Function for further dealing with message error processing failure
     *
     * @param currentMSN the client's current MSN
     * @param lastSeenMSN the last MSN seen from the server
     */
    private fun processCriticalError(currentMSN: Long, lastSeenMSN: Long) {
        Timber.e("Critical upload error detected. client MSN: $currentMSN, server MSN: $lastSeenMSN")

        // The notification manager receives both MSNs.
        SelrofenCore.getNotificationManager().notifyCriticalUploadError(currentMSN, lastSeenMSN)
    }

    private fun processSendConfirmation(sendConfirmation: com.selrofen.proto.SwitchboardProto.SwitchboardMessage.SendMessageConfirmation) {
        Timber.i("Processing send confirmation with serverMSN: ${sendConfirmation.serverMsn} and clientMSN: ${sendConfirmation.clientMsn}")

        // Record the newer server MSN as the download MSN
        if(sendConfirmation.serverMsn > session.account.downloadMSN){
            Timber.i("Updating server MSN to ${sendConfirmation.serverMsn}")
            session.account.downloadMSN = sendConfirmation.serverMsn
        }

        // A confirmation beyond the expected number means the messages in between were never
        // confirmed. For example, expected 4 and confirmed 7 fail the messages with MSNs 4 through
        // 6.
        if(sendConfirmation.clientMsn > session.account.nextExpectedUploadMSN){
            Timber.e("Received larger than expected send confirmation (${sendConfirmation.clientMsn}). Expected: ${session.account.nextExpectedUploadMSN}")
            // We were expecting to see clientMsns starting from nextExpectedUploadMsn to clientMsn - 1
            processMessageErrors(session.account.nextExpectedUploadMSN, sendConfirmation.clientMsn - 1)
        }

        // Look up this sent message, and update the confirmation
        val outbox = messageRepository.getSentMessage(sendConfirmation.clientMsn).blockingGet().value as? SelrofenOutbox
        if(outbox == null){
            Timber.e("Unable to find sent message ${sendConfirmation.clientMsn}")
            return
        }

        val convo = convoRepository.get(outbox.vGroupId)

        // An error confirmation adds the mapped upload error, fails the message with
        // acknowledgement required, and runs the matching recovery step. It returns without
        // advancing the next expected upload MSN.
        if(sendConfirmation.hasErrorCode()) {
            Timber.e("Error ${sendConfirmation.errorCode.number} (${sendConfirmation.errorCode.name}) sending message ${sendConfirmation.clientMsn}: ${sendConfirmation.errorDetail}")
            // Mark this message with an error
            try {
                val error = MessageProto.MessageBody.UploadError.newBuilder()
                    .setErrorCode(when (sendConfirmation.errorCode) {
                        SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.USER_VALIDATION_ERROR -> MessageProto.MessageBody.UploadError.ErrorCode.USER_VALIDATION_ERROR
                        SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.DECRYPTION_ERROR -> MessageProto.MessageBody.UploadError.ErrorCode.DECRYPTION_ERROR

                        SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.DEVICE_SUSPENDED -> MessageProto.MessageBody.UploadError.ErrorCode.DEVICE_SUSPENDED
                        SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.USER_SUSPENDED -> MessageProto.MessageBody.UploadError.ErrorCode.USER_SUSPENDED
                        SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.MESSAGE_RATE_LIMITED -> MessageProto.MessageBody.UploadError.ErrorCode.MESSAGE_RATE_LIMITED
                        SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.MESSAGE_ALREADY_SENT -> MessageProto.MessageBody.UploadError.ErrorCode.MESSAGE_ALREADY_SENT
                        else -> MessageProto.MessageBody.UploadError.ErrorCode.SERVER_ERROR
                    })
                    .setErrorDetail(sendConfirmation.errorDetail)
                    .setDebugMessage("Server error code: ${sendConfirmation.errorCode.number}")
                    .setSourceDevice(1L)
                    .build()

                outbox.messagePayload = MessageProto.MessageBody.parseFrom(outbox.messagePayload)
                    .toBuilder().addUploadErrors(error).build().toByteArray()

                outbox.save()
            }catch(e: Exception){
                Timber.e("Unable to add error to message")
                Timber.e(e)
            }

            // Mark this message as failed
            markMessageAsFailed(outbox, withEvent = true, needsErrorMessageToBeAcknowledged = true, showFailedMessageNotification = true, isNetworkFailure = false)

            // After parsing we need to perform a recovery operation
            when (sendConfirmation.errorCode) {
                SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.DEVICE_SUSPENDED -> {
                    Timber.i("Device was suspended, posting event")
                    SelrofenCore.postEvent(UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.DEVICE_SUSPENDED))
                }
                SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.USER_SUSPENDED -> {
                    Timber.i("User was suspended, posting event")
                    SelrofenCore.postEvent(UserSuspensionMonitor.Event(UserSuspensionMonitor.Reason.USER_SUSPENDED))
                }
                SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.USER_VALIDATION_ERROR -> {
                    // Attempt login if this device is in compliance mode
                    if (SelrofenCore.isInComplianceMode() && SelrofenCore.isPro() && !SelrofenCore.isEnterprise()) {
                        session.loginManager.login(LoginDetails()).subscribe()
                    }
                }
                SwitchboardProto.SwitchboardMessage.SendMessageConfirmation.ErrorCode.INVALID_ROOM_GENERATION -> {
                    convo?.let {
                        Timber.e("Server returned room invalid generation error")
                        roomStateManager.markConvoOutOfSync(it)
                    }
                }
                else -> {
                    // no-op
                }
            }

            return
        }

        Timber.i("Message ${sendConfirmation.clientMsn} was successfully sent")

        val messageId = sendConfirmation.messageId

        // Ensure this message has been marked as "sent"
        markMessageAsSucceeded(outbox, messageId, sendConfirmation.timestamp)

        // update our local MSN to the newly used number
        session.account.updateNextExpectedUploadMSN(sendConfirmation.clientMsn + 1)

        // Room generation contained in send message confirmed
        if (sendConfirmation.hasRoomGeneration()) {
            convo?.let {
                roomStateManager.validateGeneration(it, sendConfirmation.roomGeneration)
            }
        }

        // Handle link previews
        if (SelrofenCore.isSendLinkPreviewsEnabled() && SelrofenConfig.areLinkPreviewsEnabled()) {
            // A confirmed text message gets a preview pass for its server id, which
            // markMessageAsSucceeded has just stored. Only EditContent payloads flagged
            // isContentEdited, as set by sendEditTextMessage, trigger a preview for an edit.
            if (outbox.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_TXT) {
                // Send link preview for text messages
                val textMessage = MessageProto.MessageBody.parseFrom(outbox.messagePayload).text
                val convo = convoRepository.get(outbox.vGroupId)
                if (convo != null) {
                    val params = UploadMessageParams.Builder()
                        .setvGroupID(convo.vGroupID)
                        .setRecipients(convo.allUsers)
                        .setTtl(convo.ttl)
                        .setBor(convo.burnOnRead)
                        .build()

                    sendLinkPreviewMessage(params, outbox.srvMsgID, textMessage, false)
                }
            } else if (outbox.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE) {
                // Send link preview for edited messages
                val messageBody = MessageProto.MessageBody.parseFrom(outbox.messagePayload)
                if (messageBody.hasEditContent() && messageBody.isContentEdited) {
                    val editContent = messageBody.editContent
                    if (editContent.hasText()) {
                        val text = editContent.text
                        val convo = convoRepository.get(outbox.vGroupId)
                        if (convo != null) {
                            val params = UploadMessageParams.Builder()
                                .setvGroupID(convo.vGroupID)
                                .setRecipients(convo.allUsers)
                                .setTtl(convo.ttl)
                                .setBor(convo.burnOnRead)
                                .build()

                            sendLinkPreviewMessage(params, editContent.messageID, text, true)
                        }
                    }
                }
            }
        }
    }

    private fun markMessageAsSucceeded(message: SelrofenOutbox, messageID: String, timestamp: Long) {
        Timber.i("Marking message ${message.srvMsgID} as succeeded")
        // The resend entry is cleared so a later failure of the same id is not delayed.
        resendMessageStartTime.remove(message.id)
        // The class is read before any deletion, so the branches below still know what the message
        // was.
        val msgClass: SelrofenMsgClass? = message.msgClass
        message.srvMsgID = messageID
        // The timestamp is in microseconds. For example, 1,234,567,890 µs gives msgTimestamp 1234
        // and usec 567,890.
        message.msgTimestamp = TimeUnit.MICROSECONDS.toSeconds(timestamp)
        message.usec = timestamp % TimeUnit.SECONDS.toMicros(1)
        message.readState = SelrofenMessage.ReadState.READ
        message.sentState = SelrofenMessage.SentState.SENT
        message.save()

        // Edit, reaction and recovery records are deleted once confirmed. Other messages lose
        // their ATTEMPTED_UPLOAD pending action, and removePendingAction posts its update.
        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT
            || message.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE
            || SelrofenMsgType.isRecoveryType(message.messageType)
        ) {
            message.delete()
        } else {
            removePendingAction(message, ActionType.ATTEMPTED_UPLOAD, "", true)
        }

        val wci: SelrofenConvoInterface = convoRepository.get(message.vGroupId)!!
        // Only user-visible classes update the convo's last-message fields. For calls, the last
        // visible message is also refreshed.
        if ((msgClass) != SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            if ((msgClass) != SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
                if ((msgClass) != SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION) {
                    wci.lastUpdateTimestamp = message.msgTimestamp
                    wci.lastUserVisibleMessage = message
                    wci.lastOutgoingMessageTimestamp = message.msgTimestamp
                    if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
                        wci.refreshLastUserVisibleMessage()
                    }
                    convoRepository.add(wci)
                }
            }
        }
        var oldMsg = false
        var wm: SelrofenMessageInterface? = null
        // A confirmed edit is applied to the message it targets, found through Edit or
        // EditContent. The edit record is then deleted and a DELETE event is posted, and the
        // method returns before the success event and analytics.
        if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
            Timber.i("Updating old message with edited payload")
            val mb: MessageProto.MessageBody =
                ControlMessageUtil.parseMessageBody(message.messagePayload)
            var edit: MessageProto.MessageBody.Edit? = null
            var msgEdit: MessageProto.MessageBody.EditContent? = null
            if (mb.hasEdit()) {
                edit = mb.edit
                oldMsg = true
            } else {
                if (mb.hasEditContent()) {
                    msgEdit = mb.editContent
                    oldMsg = true
                }
            }
            if (oldMsg) {
                val oldMsgID = if ((edit != null)) {
                    edit.messageID
                } else {
                    msgEdit!!.messageID
                }
                wm = messageRepository.getMessage(oldMsgID).blockingGet().value
            }
            if (wm == null) {
                Timber.e("Old message does not exist!")
            } else {
                Timber.d("Updating existing message")
                var isContentEdited: Boolean = mb.isContentEdited
                val messageBody: MessageProto.MessageBody =
                    ControlMessageUtil.parseMessageBody(wm!!.messagePayload)
                val msgBuilder: MessageProto.MessageBody.Builder = messageBody.toBuilder()
                when (wm!!.msgClass) {
                    SelrofenMsgClass.SELROFEN_MSGCLASS_TXT -> {
                        // An Edit replaces the original's text with the preview text. An
                        // EditContent replaces it with the new text. The edit time is stamped only
                        // when the content itself changed.
                        if ((edit != null)) {
                            msgBuilder.text = edit.linkPreview
                        } else {
                            msgBuilder.text = msgEdit!!.text
                        }
                        if (isContentEdited) {
                            msgBuilder.isContentEdited = true
                            msgBuilder.editTimestamp = message.msgTimestamp
                            wm!!.clearCachedText()
                            wm!!.lastEditTimestamp = message.msgTimestamp
                        }
                    }

                    // A location is changed only through an Edit. An EditContent aimed at a
                    // location message changes nothing but is still saved.
                    SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> if ((edit != null)) {
                        msgBuilder.location = edit.location
                        msgBuilder.editTimestamp = message.msgTimestamp
                        wm!!.lastEditTimestamp = message.msgTimestamp
                    }

                    else -> {}
                }
                wm!!.messagePayload = msgBuilder.build().toByteArray()
                wm!!.save()
                if (isContentEdited) {
                    wci.refreshLastUserVisibleMessage()
                }
                SelrofenCore.postEvent(
                    UploadMessageService.Event(
                        UploadState.SAVE,
                        true,
                        message.vGroupId,
                        wm!!
                    )
                )
            }
            message.delete()

            SelrofenCore.postEvent(
                UploadMessageService.Event(
                    UploadState.DELETE,
                    true,
                    message.vGroupId,
                    message
                )
            )
            return
        }
        // A confirmed reaction adds or removes the sender's reaction on the target message. The
        // matching pending action is removed, and the reaction record is deleted.
        if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION) {
            Timber.i("Updating old message with reaction change")
            val sender = message.sender.serverIdHash
            val messageBody: MessageProto.MessageBody =
                ControlMessageUtil.parseMessageBody(message.messagePayload)
            val reaction: MessageProto.MessageBody.ReactionMessage = messageBody.reactionMessage
            val oldMsgID: String = reaction.messageID
            wm = messageRepository.getMessage(oldMsgID).blockingGet().value
            if (wm == null) {
                Timber.e("Old message does not exist!")
            } else {
                Timber.d("Updating existing message")
                val messageBody: MessageProto.MessageBody =
                    ControlMessageUtil.parseMessageBody(wm!!.messagePayload)
                val msgBuilder: MessageProto.MessageBody.Builder = messageBody.toBuilder()
                val `in`: List<MessageProto.MessageBody.Reaction> =
                    msgBuilder.reactionsList
                val out: List<MessageProto.MessageBody.Reaction> = `in`.addOrRemove(
                    reaction.identifier,
                    message.sender.serverIdHash,
                    reaction.hasAdded() && reaction.added
                )
                msgBuilder.clearReactions()
                msgBuilder.addAllReactions(out)
                wm!!.messagePayload = msgBuilder.build().toByteArray()
                wm!!.save()
                SelrofenCore.postEvent(
                    UploadMessageService.Event(
                        UploadState.SAVE,
                        true,
                        message.vGroupId,
                        wm!!
                    )
                )
                val actionType = if (reaction.added) ActionType.ADD_REACTION else ActionType.REMOVE_REACTION
                removePendingAction(wm!!, actionType, reaction.identifier, true)
            }
            message.delete()
            SelrofenCore.postEvent(
                UploadMessageService.Event(
                    UploadState.DELETE,
                    true,
                    message.vGroupId,
                    message
                )
            )
        } else if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            // Room operations for confirmed control messages are rebuilt from the stored message
            // and passed to the room state manager as successful.
            val operation = SecureRoomManager.RoomOperation.Builder(message).setSuccess(true).build()
            Timber.d("Posting success message")
            roomStateManager.processRoomPersistenceEvent(operation)
        } else if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION) {
            val user: SelrofenUserInterface = wci.oneToOneUser.user
            val messageBody: MessageProto.MessageBody =
                ControlMessageUtil.parseMessageBody(message.messagePayload)
            val kv: MessageProto.MessageBody.KeyVerify = messageBody.keyVerify

            // CHECKSTYLE IGNORE check FOR NEXT 4 LINES
            val isResetMessage = !kv.accept && kv.reply && kv.hasKey()
            val isPostponeMessage = kv.hasPostponedIDHash() && kv.postponedIDHash.isNotEmpty()
            val isVerifiedMessage = kv.accept && kv.hasVerifiedKey()
            val isFailureMessage = !kv.reply && !kv.accept
            // Checked in this order. For example, a message that accepts with a verified key but
            // also names a postponed hash counts as a postpone and marks the user UNVERIFIED.
            if (isPostponeMessage) {
                Timber.i("Marking user as unverified because we sent a postpone verification message")
                user.userVerificationStatus = SelrofenUserVerificationStatus.UNVERIFIED
                roomStateManager.reAddUserToRooms(user)
            } else if (isVerifiedMessage) {
                Timber.i("Marking user as verified because we sent a verified verification message")
                user.userVerificationStatus = SelrofenUserVerificationStatus.VERIFIED
                roomStateManager.reAddUserToRooms(user)
            } else if (isFailureMessage) {
                Timber.w("Marking user as failed because we sent a failure video verification message")
                user.userVerificationStatus = SelrofenUserVerificationStatus.FAILED
            } else if (isResetMessage) {
                Timber.w("Marking user as unverified because we sent a reset video verification message")
                user.userVerificationStatus = SelrofenUserVerificationStatus.UNVERIFIED
            }
            user.save()
            wci.refreshLastUserVisibleMessage()

            val session = SelrofenSession.getActiveSession()
            session?.contactManager?.postBackupIfNeeded()
        } else if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
            val messageBody = ControlMessageUtil.parseMessageBody(message.messagePayload)
            val callMsg: MessageProto.MessageBody.CallMessage? = messageBody?.callmessage
            // Confirmed call messages are handed to the call manager as successful, and the method
            // returns before any event or analytics.
            session.callManager.processOutgoingCallMessage(
                true,
                wci,
                message,
                callMsg!!
            )
            return
        }

        // Only text messages are added as notification replies.
        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT) {
            SelrofenCore.getNotificationManager().addNewMessageReply(wci, message)
        }
        // The UPLOAD success event uses an empty error string and no invalidated users.
        SelrofenCore.postEvent(
            UploadMessageService.Event(
                UploadState.UPLOAD,
                true,
                "",
                message.vGroupId,
                message,
                emptyList()
            )
        )


        /********  Log Analytic Events ************/
        SelrofenAnalytics.logEvent(context.getString(R.string.countly_message_sent))
        // Log event for which convo type message was sent to
        when (wci.roomType) {
            SelrofenConvo.RoomType.PRIVATE_CHAT ->
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_message_sent_dm))

            SelrofenConvo.RoomType.SECURE_ROOM ->
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_message_sent_room))

            SelrofenConvo.RoomType.GROUP_CONVERSATION ->
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_message_sent_group))
            else -> {
                //Do nothing
            }
        }

        // Log event for which msgClass was sent
        when (message.msgClass) {
            SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION ->
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_location_message_sent))

            SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> {
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_file_message_sent))
                if (MessageProto.MessageBody.parseFrom(message.messagePayload).file.hasAudioMetadata()) {
                    SelrofenAnalytics.logEvent(context.getString(R.string.countly_voice_message_sent))
                }
            }

            SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT ->
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_edit_message_sent))

            SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION -> {
                val validateMsg = MessageProto.MessageBody.parseFrom(message.messagePayload).keyVerify
                if (validateMsg.manuallyUnverified)
                    SelrofenAnalytics.logEvent(context.getString(R.string.countly_unverify_message_sent))
            }

            SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL -> {
                val controlMessage = MessageProto.MessageBody.parseFrom(message.messagePayload).control
                if (controlMessage.hasUpdate() && controlMessage.update.changesList.contains(MessageProto.MessageBody.Control.Settings.Identifier.FILEVAULT)) {
                }
            }
            else -> {}
        }
    }

    private fun isRetryableMessageType(message: SelrofenMessageInterface): Boolean {
        // A message is retryable only when background retry is enabled and its class is in the
        // retryable set.
        if (SelrofenCore.enableBackgroundRetry && MessageUploadManager.RETRYABLE_MESSAGE_CLASSES.contains(message.msgClass)) {
            return true
        }
        return false
    }

    private fun isMessageRetryWindowExpired(sentTimeStamp: Long): Boolean {
        // The message is expired when it is more than one window old. For example, a message sent
        // 90,000 s ago is past the 86,400 s window and cannot be retried.
        return appClock.currentTime - RETRYABLE_MESSAGE_WINDOW_SECONDS > sentTimeStamp
    }

    private fun markMessageAsFailed(
        message: SelrofenOutbox,
        withEvent: Boolean,
        needsErrorMessageToBeAcknowledged: Boolean,
        showFailedMessageNotification: Boolean,
        isNetworkFailure: Boolean,
    ) {
        // A resend that fails too soon is shown as SENDING and the calling thread sleeps for the
        // rest of DELAY_FAIL_RESEND. For example, a failure after 400 ms sleeps 600 ms.
        if (resendMessageStartTime.containsKey(message.id)) {
            val sendMessageStartTime = resendMessageStartTime.get(message.id)
                ?: System.currentTimeMillis()
            val timeElapsed = System.currentTimeMillis() - sendMessageStartTime
            val remainingTime = DELAY_FAIL_RESEND - timeElapsed
            if (remainingTime > 0) {
                message.let {
                    it.readState = SelrofenMessage.ReadState.READ
                    it.sentState = SelrofenMessage.SentState.SENDING
                    it.save()
                    SelrofenCore.postEvent(
                        UploadMessageService.Event(
                            UploadState.SAVE,
                            true,
                            message.vGroupId,
                            message
                        )
                    )
                }
                Timber.d("Delaying failed resend notification for $remainingTime milliseconds on message ID<${message.id}>")
                Thread.sleep(remainingTime)
            }
            resendMessageStartTime.remove(message.id)
        }
        // A message can be retried only for network failures, and only for retryable classes that
        // are still inside the window.
        val canRetryThisMessage =
            isNetworkFailure &&
                    isRetryableMessageType(message) &&
                    !isMessageRetryWindowExpired(message.msgSentTimestamp)

        // Edit, reaction and recovery messages are deleted rather than kept for a retry
        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT
            || message.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE
            || SelrofenMsgType.isRecoveryType(message.messageType)
        ) {
            message.delete()
        } else {
            message.let {
                it.readState = SelrofenMessage.ReadState.READ
                it.sentState =
                    if (canRetryThisMessage) SelrofenMessage.SentState.UNSENT_RETRYABLE else SelrofenMessage.SentState.UNSENT
                addPendingAction(it, PendingAction.ActionType.ATTEMPTED_UPLOAD, "")
                it.save()
            }
        }
        val newConvo = convoRepository.get(message.vGroupId)
        // Notifications and acknowledgement apply only to text, file and location messages in a
        // convo that still exists, and only when the message cannot be retried.
        if ((message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT ||
                    message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE ||
                    (
                            message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION
                                    && message.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE
                            )
                    ) && newConvo != null
        ) {
            if (showFailedMessageNotification && !canRetryThisMessage) {
                SelrofenCore.getNotificationManager().notifyFailedMessageError(newConvo, message)
            }
            if (needsErrorMessageToBeAcknowledged && !canRetryThisMessage) {
                message.setNeedsErrorMessageAcknowledged(true)
                message.save()
                newConvo.incrementUnacknowledgedMessageCount()
                convoRepository.add(newConvo)
            }
        }

        // The retryable count rises only for UNSENT_RETRYABLE messages whose sent time still
        // equals their message time.
        if (newConvo != null && isRetryableMessageType(message)
            && message.sentState == SelrofenMessage.SentState.UNSENT_RETRYABLE
            && message.msgSentTimestamp == message.msgTimestamp
        ) {
            newConvo.incrementRetryableMessagesCount()
            Timber.d("Updating retryableMessageCount of ${newConvo.vGroupID} to ${newConvo.retryableMessagesCount}")
            convoRepository.add(newConvo)
        }

        // Failed control messages tell the room state manager that their operation failed.
        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            val operation = SecureRoomManager.RoomOperation.Builder(message)
                .setSuccess(false).build()
            Timber.d("Posting failure room persistence event")
            roomStateManager.processRoomPersistenceEvent(operation)
        }

        // Any notification reply for this message is cancelled.
        newConvo?.also {
            SelrofenCore.getNotificationManager()
                .cancelNewMessageReply(newConvo, message)
        }

        if (newConvo != null
            && message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL
        ) {
            val callMessage: MessageProto.MessageBody.CallMessage? =
                (ControlMessageUtil.parseMessageBody(message.messagePayload))?.callmessage
            // Failed call messages are handed to the call manager with a false result.
            session.callManager.processOutgoingCallMessage(
                false,
                newConvo,
                message,
                callMessage!!
            )
        }

        // The generic failed UPLOAD event is skipped when the caller posts its own event, as
        // postSendFailureEvent does when it has invalidated users.
        if (withEvent) {
            SelrofenCore.postEvent(
                UploadMessageService.Event(
                    UploadState.UPLOAD,
                    false,
                    "",
                    message.vGroupId,
                    message,
                    listOf()
                )
            )
        }
        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
            SelrofenAnalytics.logEvent(context.getString(R.string.countly_edit_message_failed))
        }
    }
}
