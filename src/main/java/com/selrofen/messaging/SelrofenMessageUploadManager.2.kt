package com.selrofen.messaging

import android.content.Context
import com.google.protobuf.ByteString
import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.pending.PendingAction
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.enterprise.control.VideoVerificationMessage
import com.selrofen.bugreporter.report
import com.selrofen.files.FileManager
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto
import com.selrofen.session.Session
import com.selrofen.util.SelrofenAppClock
import java.util.concurrent.TimeUnit
import timber.log.Timber

class SelrofenMessageUploadManager(
        private val context: Context,
        private val appClock: SelrofenAppClock,
        private val convoRepository: ConvoRepository,
        private val fileManager: FileManager,
        private val session: Session
) : MessageUploadManager {

    override fun sendCallMessage(params: UploadMessageParams, callMessage: MessageProto.MessageBody.CallMessage, convo: SelrofenConvoInterface) {
        val uploadParams = MessageUploadParams(params)
        uploadParams.messagePayload.callmessage = callMessage
        uploadParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_CALL_MESSAGE

        queueMessage(uploadParams)
    }

    override fun sendVerificationMessage(params: UploadMessageParams, verificationMessage: VideoVerificationMessage) {
        val uploadParams = MessageUploadParams(params)
        uploadParams.messagePayload.keyVerify = verificationMessage.toKeyVerify()
        uploadParams.messageType = SelrofenMsgType.SELROFEN_MSGTYPE_KEYVERIFICATION
        // Verification messages go out with ttl and burn-on-read both zero, whatever the caller's
        // params held.
        uploadParams.ttl = 0L
        uploadParams.burnOnRead = 0L

        queueMessage(uploadParams)
    }

    override fun sendLocationMessage(params: UploadMessageParams, latitude: Double, longitude: Double, expiration: Long) {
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
        try {
            val messageText = text.text
            // parse links
            val secureLinks = parseSecureLinks(messageText)

            if (secureLinks.isNotEmpty()) {
                val linkParser = RichLinkParser()
                // The file API version decides how preview images are handled by the parser.
                val isFileApiV2: Boolean = session.fileApiVersion >= 2

                val linkParserInfo = linkParser.parseCoroutine(
                        secureLinks,
                        fileManager,
                        params.vGroupID,
                        isFileApiV2
                )
                if (linkParserInfo.links.isNotEmpty()) {
                    Timber.i("Sending rich links edit message with " + linkParserInfo.links.size.toString() + " link previews")

                    val links: ArrayList<LinkProto.Link> = ArrayList()
                    for (link in linkParserInfo.links) {
                        val linkBuilder = LinkProto.Link.newBuilder()
                        if (!link.url.isNullOrEmpty())
                            linkBuilder.setUrl(link.url)

                        // Open Graph values take precedence; the page's own site name and title
                        // tag are the fallbacks. Empty strings count as absent.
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

                        // With no active session, null is passed to the proto builder setter.
                        linkBuilder.originallySentByUser = SelrofenSession.getActiveSession()?.usernameHash
                        // This stamp comes from the core app clock, not the injected appClock.
                        linkBuilder.originallySentTimestamp = SelrofenCore.coreContext.appClock.currentTime

                        links.add(linkBuilder.build())
                    }

                    val modifiedText = text.toBuilder()
                            .clearLinks()
                            .addAllLinks(links)

                    // The image metadata is read through safe calls, but it is checked non-null
                    // first. A null key would still reach ByteString.copyFrom.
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
        editContentParams.messagePayload.setEditContent(
            MessageProto.MessageBody.EditContent.newBuilder()
                .setMessageID(messageID)
                .setText(text)
                .build()
        )
        // This flag marks the payload as a content edit, as opposed to a link-preview edit.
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
        // The pending reaction is recorded before the upload is queued. The local add or remove is
        // therefore tracked even if the upload fails later.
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
        // The only recipient is the user themselves, as MASTER, so the delete goes to this user's
        // own devices.
        uploadParams.recipients = listOf(SelrofenConvoUser(session.usernameHash, vGroupID,
                SelrofenConvoUser.Role.MASTER, session.user.userSigningKey)).toMutableList()
        uploadParams.ttl = 0L
        uploadParams.burnOnRead = 0L
        // This fallback is 0 days, since 365 seconds rounds down to zero days. When the convo is
        // found, its ttl replaces it. On a lookup failure the ttl stays at the 0L set above, and
        // the delete is still queued.
        var maxTTLDays: Long = TimeUnit.SECONDS.toDays(365)
        try {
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
        // A resend carries only the group and the message id. The rest of the payload is copied
        // from the stored message in generateAndSaveMessage.
        val uploadParams = MessageUploadParams(vGroupID, resendMessageID = messageID)

        uploadParams.secureRoomOperation = roomOperation
        queueMessage(uploadParams)
    }

    // Internal

    internal fun generateAndSaveMessage(uploadParams: MessageUploadParams): Boolean {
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
            uploadParams.roomVersion = convo.roomVersion
            if (uploadParams.messagePayload.hasControl()) {
                if (uploadParams.messagePayload.control.hasUpdate() && uploadParams.messagePayload.control.update.hasRoomVersion()) {
                    uploadParams.roomVersion = uploadParams.messagePayload.control.update.roomVersion
                }
            }
        }

        if (!uploadParams.replyMessageID.isNullOrEmpty()) {
            Timber.d("Adding reply message ID to outgoing message")
            uploadParams.messagePayload.inReplyTo = uploadParams.replyMessageID
        }

        // A resendMessageID of -1 or less means this is a fresh send.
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

        // Files are checked only when file params are present.
        uploadParams.fileUploadParams?.let {
            if (!ensureFilesExist(uploadParams)) {
                Timber.e("Unable to process file data")
                postSaveFailureEvent(uploadParams, null, context.getString(R.string.event_string_unable_to_save_file))
                return false
            }
        }
        // Target users are added for non-secure rooms, for control messages, and when the only
        // recipient is the user themselves. Other secure-room messages are sent without this list.
        // The cast assumes recipients holds SelrofenConvoUser entries.
        if (!convo.isSecureRoom ||
            uploadParams.messageType.getMsgClass() == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL || (uploadParams.recipients.size == 1 &&
            (uploadParams.recipients[0] as SelrofenConvoUser).user.isSelf)) {
            addTargetUsers(uploadParams.messagePayload, convo)
        }

        addSenderName(uploadParams.messagePayload)
        // Unsupported bots are removed before the compliance bot is added, so the required bot
        // can't be stripped. If the compliance bot can't be added, the send is aborted.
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

        // A sent timestamp already set, for example one copied on resend, is kept.
        if (!uploadParams.messagePayload.hasSentTimestamp()) {
            uploadParams.messagePayload.sentTimestamp = appClock.currentTime
        }

        // Create the outbox message
        val composeContext = generateComposeContext(uploadParams, convo)
        uploadParams.composeContext = composeContext
        // A null or errored compose context stops the send before anything is saved.
        if (composeContext == null || composeContext.isErrorState) {
            Timber.e("Unable to save message, compose context is null or returned an error: ${composeContext?.status?.value}")
            postSaveFailureEvent(
                    uploadParams, null,
                    context.getString(R.string.event_string_error_generating_outbox_message)
            )
            return false
        }

        val outbox = composeContext.outboxMessage
        // Outgoing messages count as read by their sender, and are marked SAVED until the upload
        // updates them.
        outbox.readState = SelrofenMessage.ReadState.READ
        outbox.sentState = SelrofenMessage.SentState.SAVED

        // Save-only messages become the convo's last visible message and are persisted with the
        // convo.
        if (uploadParams.isSaveOnly) {
            // For save only messages stamp the outbox with the current time and make it the
            // convo's last user visible message
            val timeMs = appClock.currentTime
            // Only the sub-second part is kept: current epoch microseconds modulo one million. For
            // example, 1_700_000_000_123_456 µs gives 123_456. This is read from
            // System.currentTimeMillis() rather than appClock, so it can disagree with
            // msgTimestamp.
            val timeSec = TimeUnit.MILLISECONDS.toMicros(System.currentTimeMillis()).rem(TimeUnit.SECONDS.toMicros(1))
            outbox.msgTimestamp = timeMs

            outbox.usec = timeSec
            convo.lastUserVisibleMessage = outbox
            convoRepository.add(convo)
        }

        // The outbox carries the payload's sent timestamp, which is always set by this point.
        outbox.msgSentTimestamp = uploadParams.messagePayload.sentTimestamp
        outbox.save()

        // Outgoing validation runs after the save, so on failure the saved outbox is passed to the
        // failure event.
        if (!validateOutgoingMessageUploadParams(uploadParams, convo)) {
            Timber.e("Message upload failed outgoing validation")
            postSaveFailureEvent(
                    uploadParams, outbox,
                    context.getString(R.string.event_string_invalid_parameters)
            )
            return false
        }

        Timber.d("Finished saving message before uploading: %d", outbox.id)

        // The SAVE event reports success along with the saved outbox.
        SelrofenCore.postEvent(
                UploadMessageService.Event(
                    UploadState.SAVE, uploadParams.tagID, true,
                        outbox.vGroupId, outbox
                )
        )

        return true
    }

}
