package com.selrofen.messaging

import android.content.Context
import com.google.protobuf.ByteString
import com.google.protobuf.InvalidProtocolBufferException
import com.lanbetro.R
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenComposeCtx
import com.lanbetro.selrofen.SelrofenMemberKeys
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenOutbox
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUserValidatorResult
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.Digest
import com.selrofen.files.FileManager
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.websockets.SwitchboardConnection
import com.selrofen.proto.SwitchboardProto
import com.selrofen.session.Session
import com.selrofen.util.CentralizedRoomStateManager
import com.selrofen.util.applyCRSProperties
import com.selrofen.util.logNetworkError
import com.selrofen.utils.HexUtils
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import timber.log.Timber

class SelrofenMessageUploadManager(
    private val context: Context,
    private val convoRepository: ConvoRepository,
    private val fileManager: FileManager,
    private val switchboard: SwitchboardConnection,
    private val session: Session,
    private val roomStateManager: CentralizedRoomStateManager
) : MessageUploadManager {

    private var sawNetworkError = false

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
        // Room WTF and key recovery request messages skip the per-member key setup even in rooms
        // and groups, and keep whatever signing keys the compose context already has.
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

        // Cleared after the first compose; recomposing for file messages below reuses the same
        // recipients after this call.
        composeContext.recipients.forEach { user -> user.clearAppKeyInfo() }
        val afterGetFunctionTime = System.currentTimeMillis()
        // Time from the caller-supplied start to after the first compose, in milliseconds; for
        // example, a start of 1000 and a compose finishing at 1250 logs 250.
        val totalTime = afterGetFunctionTime - encodeMessageStartTime
        Timber.d("Benchmark Encode Message total time: $totalTime")
        when {
            composeReceiptNew == null -> {
                // No recipient devices, so fake the success
                Timber.d("Posting fake success event because there are no recipient devices")
                postFakeSendSuccessEvent(uploadParams, outboxMessage, convo)
                return true
            }
            // Only reached when a receipt exists; an error state with a zero status value falls
            // through and the message is still sent.
            composeContext.isErrorState && composeContext.status.value != 0 -> {
                // Recovery message types that are not local are queued for resend instead of
                // reported as failures; both paths return false from this call.
                if (!composeReceiptNew.isLocal && SelrofenMsgType.isRecoveryType(messageType)) {
                    Timber.i("Resending WTF/TITF message for convo ${outboxMessage.vGroupId}")
                    // Save before resending
                    outboxMessage.save()
                    UploadMessageService.resendMessage(
                        context,
                        outboxMessage.vGroupId,
                        outboxMessage.ID,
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

        // File messages upload the file only after the first compose succeeds, so a convo with no
        // recipient devices never uploads the file.
        if (outboxMessage.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE) {
            // For file messages, the payload carries the uploaded file's GUID and domain,
            // so the message is encoded again after the file is uploaded.
            if (session.fileApiVersion >= 2) {
                // Assumes file messages always carry file upload params; a missing value throws
                // here.
                val fileParams = uploadParams.fileUploadParams!!
                // Upload through the proxy and replace the guid and domain in the payload
                val guid = fileParams.guid

                val previewGuid = fileParams.previewGuid
                // A failed preview upload is only logged and the send continues, leaving the
                // original preview guid in the payload.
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
                            // Recompose so the encrypted message carries the new file guid and
                            // domain; without this the first receipt, built before the upload,
                            // would be sent.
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
        // Any exception while building or sending is reported as a failure with fallback and
        // returns false rather than propagating.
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
                // The hash is the SHA-256 of the encrypted payload, written as a hex string, so 32
                // digest bytes become 64 characters.
                val payloadDigest = CryptoEngine.digest(encryptedMessage.payload, null, Digest.sha256())
                sendMessageBuilder.messageHash = HexUtils.toHexString(payloadDigest)
            }

            // Room state properties are applied after the payload fields are set and before the
            // builder is built.
            val sendMessage = applyCRSProperties(sendMessageBuilder, roomStateManager, convo, uploadParams.messagePayload)
                .build()

            val switchboardMessage = SwitchboardProto.SwitchboardMessage.newBuilder()
                .setSendMessage(sendMessage)
                .build()

            // Send the message
            val success = switchboard.sendPacket(switchboardMessage, false)

            // A false return is treated as a network failure and sets sawNetworkError; exceptions
            // below do not set it.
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

                // Only private chats with more than one compose recipient update the one-to-one
                // user's last messaged time.
                if (convo.isPrivateChat && composeContext.recipients.size > 1) {
                    convo.oneToOneUser.user.setLastMessaged()
                }
            } else {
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
        Timber.i("Faking send event for message ID: ${outbox.ID}")
        val messageID = if (outbox.srvMsgID.isNullOrBlank()) {
            UUID.randomUUID().toString()
        } else {
            outbox.srvMsgID
        }
        postSendSuccessEvent(uploadParams, outbox, convo)
        // The timestamp is read as seconds and converted to microseconds, so 5 becomes 5,000,000.
        // An existing server message ID is reused; a random UUID is used only when it is null or
        // blank.
        markMessageAsSucceeded(outbox, messageID, TimeUnit.SECONDS.toMicros(outbox.msgTimestamp))
    }
}
