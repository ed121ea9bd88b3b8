package com.selrofen.messaging

import android.content.Context
import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.pending.PendingAction
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenOutbox
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.proto.MessageProto
import com.selrofen.session.Session
import com.selrofen.util.CentralizedRoomStateManager
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import timber.log.Timber

class SelrofenMessageUploadManager constructor(
    private val context: Context,
    private val convoRepository: ConvoRepository,
    private val session: Session,
    private val roomStateManager: CentralizedRoomStateManager,
    private val resendMessageStartTime: ConcurrentHashMap<Int, Long>
) :
    MessageUploadManager {

    private fun markMessageAsFailed(
        message: SelrofenOutbox,
        withEvent: Boolean,
        needsErrorMessageToBeAcknowledged: Boolean,
        showFailedMessageNotification: Boolean,
        isNetworkFailure: Boolean,
    ) {
        // A resend that fails within 1000 ms of its start is held in the SENDING state for the
        // rest of that second, so the failure is not shown at once. Example: a failure 300 ms in
        // sleeps 700 ms.
        if (resendMessageStartTime.containsKey(message.id)) {
            val sendMessageStartTime = resendMessageStartTime.get(message.id)
                ?: System.currentTimeMillis()
            val timeElapsed = System.currentTimeMillis() - sendMessageStartTime
            val remainingTime = 1000 - timeElapsed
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
                // This blocks the calling thread, so this method must not run on the main thread.
                Thread.sleep(remainingTime)
            }
            // The start time is removed on every failure, so only the first failure after a resend
            // is delayed.
            resendMessageStartTime.remove(message.id)
        }
        // Only a network failure on a retryable type within the retry window leaves the message
        // retryable; any other failure marks it UNSENT for good.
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
        // The convo is loaded once and reused below, so the unacknowledged and retryable count
        // updates both add this same instance back to the repository.
        val newConvo = convoRepository.get(message.vGroupId)
        if ((message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT ||
                    message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_FILE ||
                    (
                            message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION
                                    && message.messageType != SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE
                            )
                    ) && newConvo != null
        ) {
            // A retryable failure skips the failure notification and the error acknowledgement,
            // since the message may still go out.
            if (showFailedMessageNotification && !canRetryThisMessage) {
                SelrofenCore.getNotificationManager().notifyFailedMessageError(newConvo, message)
            }
            if (needsErrorMessageToBeAcknowledged && !canRetryThisMessage) {
                message.needsErrorMessageAcknowledged = true
                message.save()
                newConvo.incrementUnacknowledgedMessageCount()
                convoRepository.add(newConvo)
            }
        }

        // The timestamp check limits this to messages whose sent time still equals their creation
        // time, so the retryable count is raised once per message.
        if (newConvo != null && isRetryableMessageType(message)
            && message.sentState == SelrofenMessage.SentState.UNSENT_RETRYABLE
            && message.msgSentTimestamp == message.msgTimestamp
        ) {
            // A deleted edit, reaction or recovery message is never UNSENT_RETRYABLE, so it is
            // never counted here.
            newConvo.incrementRetryableMessagesCount()
            Timber.d("Updating retryableMessageCount of ${newConvo.vGroupID} to ${newConvo.retryableMessagesCount}")
            convoRepository.add(newConvo)
        }

        // A failed control message is reported as a failed room operation, so room state is not
        // left as if the change had applied.
        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            val operation = SecureRoomManager.RoomOperation.Builder(message)
                .setSuccess(false).build()
            Timber.d("Posting failure room persistence event")
            roomStateManager.processRoomPersistenceEvent(operation)
        }

        newConvo?.also {
            SelrofenCore.getNotificationManager()
                .cancelNewMessageReply(newConvo, message)
        }

        if (newConvo != null
            && message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL
        ) {
            val callMessage: MessageProto.MessageBody.CallMessage? =
                (ControlMessageUtil.parseMessageBody(message.messagePayload))?.callmessage
            session.callManager.processOutgoingCallMessage(
                false,
                newConvo,
                message,
                callMessage!!
            )
        }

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

    companion object {
        // Maximum duration during which a message may still be retried, in seconds
        val RETRYABLE_MESSAGE_WINDOW_SECONDS = TimeUnit.DAYS.toSeconds(1)
    }
}
