package com.selrofen.messaging

import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.pending.PendingAction
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenOutbox
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUserVerificationStatus
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import com.selrofen.util.CentralizedRoomStateManager
import com.selrofen.util.addOrRemove
import timber.log.Timber

class SelrofenMessageUploadManager(
    private val messageRepository: MessageRepository,
    private val session: Session,
    private val roomStateManager: CentralizedRoomStateManager
) : MessageUploadManager {

    /**
     * The outbox is saved as read and sent before any branch runs, so the state persists even when
     * the edited or reacted message cannot be found.
     */
    private fun postSendSuccessEvent(uploadParams: MessageUploadParams, outbox: SelrofenOutbox,
                                     convo: SelrofenConvoInterface) {
        outbox.readState = SelrofenMessage.ReadState.READ
        outbox.sentState = SelrofenMessage.SentState.SENT
        outbox.save()

        // Edits and reactions are not kept as messages of their own: the target message is
        // rewritten and the outbox entry is deleted with a DELETE event in place of UPLOAD.
        if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
            Timber.i("Updating old message with edited payload")

            var msgToEdit: SelrofenMessageInterface? = null
            val localMsgBody = ControlMessageUtil.parseMessageBody(outbox.messagePayload)
            var editMsgBody: MessageBody.Edit? = null
            var editContentMsgBody: MessageBody.EditContent? = null

            if (localMsgBody.hasEdit()) {
                editMsgBody = localMsgBody.edit

                // blockingGet blocks the calling thread until the repository answers.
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

            // A missing target is only logged; the outbox is still deleted below.
            if (msgToEdit == null) {
                Timber.e("Old message does not exist!")
            } else {
                Timber.d("Updating existing message")

                // Only a content change sets the edited flag, the edit timestamp and the cached
                // text reset; a text edit without it replaces the text alone.
                val isTextChanged = localMsgBody.isContentEdited
                val currMsgBodyProto = ControlMessageUtil.parseMessageBody(msgToEdit.messagePayload)
                val currMsgBody = currMsgBodyProto.toBuilder()

                when (msgToEdit.msgClass) {
                    SelrofenMsgClass.SELROFEN_MSGCLASS_TEXT -> {
                        if (editMsgBody != null) {
                            currMsgBody.setText(editMsgBody.linkPreview)
                        } else {
                            // Reached only when the body had editContent, since msgToEdit stays
                            // null unless one of the two branches set it.
                            currMsgBody.setText(editContentMsgBody!!.text)
                        }
                        if (isTextChanged) {
                            currMsgBody.setIsContentEdited(true)
                            currMsgBody.editTimestamp = outbox.msgTimestamp
                            msgToEdit.clearCachedText()
                            msgToEdit.lastEditTimestamp = outbox.msgTimestamp
                        }
                    }
                    // Location messages change only through an Edit body; an EditContent body
                    // leaves the location unchanged but the payload is still rewritten and saved.
                    SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> if (editMsgBody != null) {
                        currMsgBody.setLocation(editMsgBody.location)
                        currMsgBody.editTimestamp = outbox.msgTimestamp
                        msgToEdit.lastEditTimestamp = outbox.msgTimestamp
                    }
                }

                msgToEdit.messagePayload = currMsgBody.build().toByteArray()
                msgToEdit.save()

                // The conversation preview is refreshed only when content changed, since only then
                // can the visible text differ.
                if (isTextChanged) {
                    convo.refreshLastUserVisibleMessage()
                }

                SelrofenCore.postEvent(UploadMessageService.Event(UploadState.SAVE, uploadParams.tagID,
                    true, outbox.vGroupId, msgToEdit))
            }

            outbox.delete()
            SelrofenCore.postEvent(UploadMessageService.Event(UploadState.DELETE, uploadParams.tagID,
                true, outbox.vGroupId, outbox))
            // Returns so the notification reply and UPLOAD event at the end are not posted for the
            // deleted outbox.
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
                // The reaction is added when the body has an added field set to true and removed
                // otherwise, keyed by the sender's server id hash.
                val updatedReactionList = addOrRemove(payloadToUpdate.reactionsList,
                        reactionMsgBody.identifier, outbox.sender.serverIdHash,
                        reactionMsgBody.hasAdded() && reactionMsgBody.added)
                payloadToUpdate.clearReactions()
                payloadToUpdate.addAllReactions(updatedReactionList)

                messageToUpdate.messagePayload = payloadToUpdate.build().toByteArray()
                messageToUpdate.save()
                SelrofenCore.postEvent(UploadMessageService.Event(UploadState.SAVE, uploadParams.tagID,
                    true, outbox.vGroupId, messageToUpdate))

                // The matching pending reaction action is cleared only after the updated payload
                // has been saved.
                removePendingAction(messageToUpdate,
                        if (reactionMsgBody.added) PendingAction.ActionType.ADD_REACTION else PendingAction.ActionType.REMOVE_REACTION,
                        reactionMsgBody.identifier, true)
            }

            // Unlike the edit branch there is no return, so a notification reply and an UPLOAD
            // event for the deleted outbox still follow.
            outbox.delete()
            SelrofenCore.postEvent(UploadMessageService.Event(UploadState.DELETE, uploadParams.tagID,
                true, outbox.vGroupId, outbox))
        } else if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            // Control messages take over room state handling here, then fall through to the
            // notification reply check and the UPLOAD event below.
            val event = SecureRoomManager.RoomOperation.Builder(uploadParams.secureRoomOperation)
                    .setSuccess(true)
                    .setMessage(outbox)
                    .build()
            Timber.d("Posting success message")
            roomStateManager.processRoomPersistenceEvent(event)
        } else if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION) {
            val user = convo.oneToOneUser.user
            val keyValidation = ControlMessageUtil.parseMessageBody(outbox.messagePayload).keyVerify
            // These flags can overlap. The if-chain gives postpone first priority, then verified,
            // failure and reset; when none match, the status is left as it was but the user is
            // still saved.
            val isResetVerification = !keyValidation.accept && keyValidation.reply && keyValidation.hasKey()
            val isPostponingVerification = keyValidation.hasPostponedIDHash() && keyValidation.postponedIDHash.length > 0
            val isVerificationSucces = keyValidation.accept && keyValidation.hasVerifiedKey()
            val isFailureMessage = !(keyValidation.reply || keyValidation.accept)
            if (isPostponingVerification) {
                Timber.i("Marking user as unverified because we sent a postpone verification message")
                user.setUserVerificationStatus(SelrofenUserVerificationStatus.UNVERIFIED)
                // Only postpone and verified re-add the user to rooms; failure and reset change
                // the status alone.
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
            
            // With no active session the backup step is skipped.
            SelrofenSession.getActiveSession()?.contactManager?.postBackupIfNeeded()
        } else if (outbox.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
            val callMsg = ControlMessageUtil.parseMessageBody(outbox.messagePayload)?.callmessage

            // Call messages are handed to the call manager and return early, so no notification
            // reply or UPLOAD event is posted for them. A payload without a call message throws
            // here.
            session.callManager.processOutgoingCallMessage(true, convo, outbox, callMsg!!)
            return
        }

        // Only replies sent from a notification are added back to that notification.
        if (uploadParams.isNotificationReply) {
            SelrofenCore.getNotificationManager().addNewMessageReply(convo, outbox)
        }

        SelrofenCore.postEvent(UploadMessageService.Event(UploadState.UPLOAD, uploadParams.tagID, true,
            outbox.vGroupId, outbox))
    }

    private fun postSendFailureEvent(uploadParams: MessageUploadParams, outbox: SelrofenOutbox,
                                     errorMessage: String,
                                     showErrorMessageAlert: Boolean = false,
                                     isNetworkFailure: Boolean = false) =
            postSendFailureEvent(uploadParams, UploadState.UPLOAD, outbox, errorMessage,
                    showErrorMessageAlert, isNetworkFailure)

    private fun postSendFailureEvent(uploadParams: MessageUploadParams, uploadState: UploadState,
                                     outbox: SelrofenOutbox, errorMessage: String,
                                     showErrorMessageAlert: Boolean = false,
                                     isNetworkFailure: Boolean = false) =
            postSendFailureEvent(uploadParams, uploadState, outbox, emptyList(), errorMessage,
                    showErrorMessageAlert, isNetworkFailure)

    private fun postSendFailureEvent(uploadParams: MessageUploadParams, uploadState: UploadState,
                                     outbox: SelrofenOutbox, invalidatedUsers: List<SelrofenUserInterface?>,
                                     errorMessage: String,
                                     showErrorMessageAlert: Boolean = false,
                                     isNetworkFailure: Boolean = false) {
        Timber.e("Message failed to send. Error message: $errorMessage")

        // With no invalidated users the message is marked failed, an event is posted and the alert
        // honours showErrorMessageAlert; with any invalidated users all three flags are false and
        // the event with the user list is posted below instead.
        markMessageAsFailed(outbox, invalidatedUsers.isEmpty(),
                invalidatedUsers.isEmpty() && showErrorMessageAlert, invalidatedUsers.isEmpty(),
                isNetworkFailure)

        // Only the invalidated-users path posts from here, so each failure produces exactly one
        // event, either from markMessageAsFailed or from this call.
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
        // Zero or a negative MSN is never compared, so neither a range of failures nor a critical
        // error can come from it.
        if (lastReceivedUploadMSN <= 0) {
            Timber.e("Received invalid upload MSN, ignoring: $lastReceivedUploadMSN")
            return
        }
        val currentUploadMSN = session.account.uploadMSN

        when {
            // Example: received 5, current 8 means the sent messages with MSN 5 through 8 are
            // marked failed; the range is inclusive at both ends.
            lastReceivedUploadMSN < currentUploadMSN ->
                processMessageErrors(lastReceivedUploadMSN, currentUploadMSN)
            // The server being ahead of the client cannot be repaired by marking messages, so it
            // is only reported. Equal values do nothing.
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

                    // A payload that fails to parse or save only loses the recorded upload error;
                    // the message is still marked failed after the catch.
                    try {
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
                    markMessageAsFailed(message, withEvent = true, showFailedMessageNotification = true)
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

        SelrofenCore.getNotificationManager().notifyCriticalUploadError(currentMSN, lastSeenMSN)
    }
}
