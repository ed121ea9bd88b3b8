package com.selrofen.messaging

import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenOutbox
import com.selrofen.networking.interceptors.UserSuspensionMonitor
import com.selrofen.proto.MessageProto
import com.selrofen.proto.SwitchboardProto
import com.selrofen.registration.LoginDetails
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import com.selrofen.util.CentralizedRoomStateManager
import timber.log.Timber

class SelrofenMessageUploadManager (
    private val convoRepository: ConvoRepository,
    private val messageRepository: MessageRepository,
    private val session: Session,
    private val roomStateManager: CentralizedRoomStateManager
): MessageUploadManager {

    /**
     * Handles one server confirmation for an uploaded message, keyed by clientMsn. An error
     * confirmation marks the message failed and may trigger recovery; a success marks it sent and
     * advances the expected upload MSN.
     */
    private fun processSendConfirmation(sendConfirmation: com.selrofen.proto.SwitchboardProto.SwitchboardMessage.SendMessageConfirmation) {
        Timber.i("Processing send confirmation with serverMSN: ${sendConfirmation.serverMsn} and clientMSN: ${sendConfirmation.clientMsn}")

        // Record the newer server MSN as the download MSN
        if(sendConfirmation.serverMsn > session.account.downloadMSN){
            Timber.i("Updating server MSN to ${sendConfirmation.serverMsn}")
            // Only ever moves forward, so an older or repeated confirmation cannot rewind the
            // download position.
            session.account.downloadMSN = sendConfirmation.serverMsn
        }

        // A gap means confirmations for the lower MSNs never arrived. With nextExpectedUploadMSN 5
        // and clientMsn 8, MSNs 5 through 7 go to processMessageErrors. This check runs before the
        // outbox lookup, so it happens even when the message for clientMsn is not found.
        if(sendConfirmation.clientMsn > session.account.nextExpectedUploadMSN){
            Timber.e("Received larger than expected send confirmation (${sendConfirmation.clientMsn}). Expected: ${session.account.nextExpectedUploadMSN}")
            // We were expecting to see clientMsns starting from nextExpectedUploadMsn to clientMsn - 1
            processMessageErrors(session.account.nextExpectedUploadMSN, sendConfirmation.clientMsn - 1)
        }

        // Look up this sent message, and update the confirmation
        val outbox = messageRepository.getSentMessage(sendConfirmation.clientMsn).blockingGet().value as? SelrofenOutbox
        // A missing outbox entry ends processing here, so nothing below runs, including the upload
        // MSN update, room generation check and link preview.
        if(outbox == null){
            Timber.e("Unable to find sent message ${sendConfirmation.clientMsn}")
            return
        }

        // May be null; every later use of convo is null-guarded.
        val convo = convoRepository.get(outbox.vGroupId)

        if(sendConfirmation.hasErrorCode()) {
            Timber.e("Error ${sendConfirmation.errorCode.number} (${sendConfirmation.errorCode.name}) sending message ${sendConfirmation.clientMsn}: ${sendConfirmation.errorDetail}")
            // Mark this message with an error
            try {
                // Error codes without a matching UploadError code, including
                // INVALID_ROOM_GENERATION, are stored as SERVER_ERROR; the raw number is kept in
                // the debug message.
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

                // Re-parses the stored payload and appends the error. If the payload cannot be
                // parsed, the catch below only logs it, and the message is still marked failed.
                outbox.messagePayload = MessageProto.MessageBody.parseFrom(outbox.messagePayload)
                    .toBuilder().addUploadErrors(error).build().toByteArray()

                // The payload is saved before markMessageAsFailed runs.
                outbox.save()
            }catch(e: Exception){
                Timber.e("Unable to add error to message")
                Timber.e(e)
            }

            // Mark this message as failed
            markMessageAsFailed(outbox, isErrored = true, isRecoverable = true, isPermanent = true)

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
                // Login is retried only on a compliance-mode Pro device that is not Enterprise;
                // the result of subscribe() is dropped.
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

            // An error confirmation does not advance nextExpectedUploadMSN, unlike the success
            // path.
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
            // Applies only when the server sent a generation and the conversation still exists
            // locally.
            convo?.let {
                roomStateManager.validateGeneration(it, sendConfirmation.roomGeneration)
            }
        }

        // Handle link previews
        if (SelrofenCore.isSendLinkPreviewsEnabled() && SelrofenConfig.areLinkPreviewsEnabled()) {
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

                    // The preview is tied to the original message by srvMsgID; the false flag
                    // marks it as not coming from an edit.
                    sendLinkPreviewMessage(params, outbox.srvMsgID, textMessage, false)
                }
            } else if (outbox.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_EDIT_MESSAGE) {
                // Send link preview for edited messages
                val messageBody = MessageProto.MessageBody.parseFrom(outbox.messagePayload)
                // Only edits that change the text content get a preview; the edit's messageID
                // identifies the target message instead of this outbox's srvMsgID.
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

}
