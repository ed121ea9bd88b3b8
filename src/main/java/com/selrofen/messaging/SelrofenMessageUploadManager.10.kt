package com.selrofen.messaging

import android.content.Context
import com.lanbetro.R
import com.lanbetro.SelrofenCore
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.interfaces.SelrofenUserInterface
import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.messaging.pending.PendingAction.ActionType
import com.lanbetro.messaging.upload.UploadMessageService
import com.lanbetro.messaging.upload.UploadState
import com.lanbetro.repository.ConvoRepository
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.lanbetro.selrofen.SelrofenOutbox
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenUserVerificationStatus
import com.lanbetro.selrofen.enterprise.control.ControlMessageUtil
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.proto.MessageProto
import com.selrofen.repository.MessageRepository
import com.selrofen.session.Session
import com.selrofen.util.CentralizedRoomStateManager
import com.selrofen.util.addOrRemove
import com.selrofen.util.SelrofenAppClock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import timber.log.Timber

class SelrofenMessageUploadManager(
    private val context: Context,
    private val appClock: SelrofenAppClock,
    private val convoRepository: ConvoRepository,
    private val messageRepository: MessageRepository,
    private val session: Session,
    private val roomStateManager: CentralizedRoomStateManager,
    private val resendMessageStartTime: ConcurrentHashMap<Int, Long>,
) : MessageUploadManager {

    companion object {
        private val RETRYABLE_MESSAGE_WINDOW_SECONDS = TimeUnit.DAYS.toSeconds(1) // 1 day in seconds

    }

    private fun markMessageAsSucceeded(message: SelrofenOutbox, messageID: String, timestamp: Long) {
        Timber.i("Marking message ${message.srvMsgID} as succeeded")
        resendMessageStartTime.remove(message.id)
        // Captured before the save and deletes below, so every later branch tests this snapshot of
        // the class.
        val msgClass: SelrofenMsgClass? = message.msgClass
        message.srvMsgID = messageID
        // The server timestamp is in microseconds: whole seconds go to msgTimestamp and the
        // remainder to usec, e.g. 1700000000123456 gives 1700000000 and 123456.
        message.msgTimestamp = TimeUnit.MICROSECONDS.toSeconds(timestamp)
        message.usec = timestamp % TimeUnit.SECONDS.toMicros(1)
        message.readState = SelrofenMessage.ReadState.READ
        message.sentState = SelrofenMessage.SentState.SENT
        message.save()

        // Edits, reactions and recovery messages exist only to carry a change to another message,
        // so the outbox row is dropped once sent rather than kept in the conversation.
        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT
            || message.messageType == SelrofenMsgType.SELROFEN_MSGTYPE_REACTION_MESSAGE
            || SelrofenMsgType.isRecoveryType(message.messageType)
        ) {
            message.delete()
        } else {
            removePendingAction(message as SelrofenMessageInterface, ActionType.ATTEMPTED_UPLOAD, "", true)
        }

        // Throws if the conversation is no longer in the repository; everything below depends on
        // it.
        val wci: SelrofenConvoInterface = convoRepository.get(message.vGroupId)!!
        // Control, edit and reaction messages must not become the conversation's last visible
        // message or move its timestamps.
        if ((msgClass) != SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            if ((msgClass) != SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
                if ((msgClass) != SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION) {
                    wci.lastUpdateTimestamp = message.msgTimestamp
                    wci.lastUserVisibleMessage = message as SelrofenMessageInterface
                    wci.lastOutgoingMessageTimestamp = message.msgTimestamp
                    // A call message's visible text can differ from the raw message, so the last
                    // visible message is recomputed instead of taking this one as is.
                    if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
                        wci.refreshLastUserVisibleMessage()
                    }
                    convoRepository.add(wci)
                }
            }
        }
        var oldMsg = false
        var wm: SelrofenMessageInterface? = null
        if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_EDIT) {
            Timber.i("Updating old message with edited payload")
            val mb: MessageProto.MessageBody =
                ControlMessageUtil.parseMessageBody(message.messagePayload)
            var edit: MessageProto.MessageBody.Edit? = null
            var msgEdit: MessageProto.MessageBody.EditContent? = null
            // Both edit formats are accepted; if the body carries neither, no original is looked
            // up and only the outbox row is cleaned up.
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
                        if ((edit != null)) {
                            // For text the edit format carries the new text in its linkPreview
                            // field, while the editContent format carries it in text.
                            msgBuilder.text = edit.linkPreview
                        } else {
                            msgBuilder.text = msgEdit!!.text
                        }
                        // The edited marker and edit time are only set when the body flags a
                        // content edit, so an edit that does not set it leaves the message shown
                        // as unedited.
                        if (isContentEdited) {
                            msgBuilder.isContentEdited = true
                            msgBuilder.editTimestamp = message.msgTimestamp
                            wm!!.clearCachedText()
                            wm!!.lastEditTimestamp = message.msgTimestamp
                        }
                    }

                    // Location edits only apply with the edit format; an editContent body leaves
                    // the location unchanged but still rewrites the payload.
                    SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> if ((edit != null)) {
                        msgBuilder.location = edit.location
                        msgBuilder.editTimestamp = message.msgTimestamp
                        wm!!.lastEditTimestamp = message.msgTimestamp
                    }

                    else -> {}
                }
                // The rebuilt payload keeps every other field of the original message, since the
                // builder started from its parsed body.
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
            // Runs whether or not the original was found, so a failed lookup never leaves the edit
            // stuck in the outbox.
            message.delete()

            SelrofenCore.postEvent(
                UploadMessageService.Event(
                    UploadState.DELETE,
                    true,
                    message.vGroupId,
                    message as SelrofenMessageInterface
                )
            )
            // Edits stop here, so they skip the reply notification, the upload event and analytics
            // below.
            return
        }
        if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_REACTION) {
            Timber.i("Updating old message with reaction change")
            val sender = message.sender.serverIdHash
            val messageBody: MessageProto.MessageBody =
                ControlMessageUtil.parseMessageBody(message.messagePayload)
            val reaction: MessageProto.MessageBody.ReactionMessage = messageBody.reactionMessage
            val oldMsgID: String = reaction.messageID
            // blockingGet waits on the calling thread for the repository lookup.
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
                // Toggles this sender's entry for the emoji; a reaction without the added flag
                // counts as a removal.
                val out: List<MessageProto.MessageBody.Reaction> = `in`.addOrRemove(
                    reaction.identifier,
                    message.sender.serverIdHash,
                    reaction.hasAdded() && reaction.added
                )
                // Replaces the whole reaction list so the toggled result is not appended to the
                // old entries.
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
                // Picks the pending action by the added flag alone, matching the reaction that was
                // just applied.
                val actionType = if (reaction.added) ActionType.ADD_REACTION else ActionType.REMOVE_REACTION
                // The identifier narrows the cleared pending action to this emoji on the original
                // message.
                removePendingAction(wm!!, actionType, reaction.identifier, true)
            }
            message.delete()
            SelrofenCore.postEvent(
                UploadMessageService.Event(
                    UploadState.DELETE,
                    true,
                    message.vGroupId,
                    message as SelrofenMessageInterface
                )
            )
        } else if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL) {
            // Room changes only take effect after the server accepts them, so success is reported
            // to the room state manager here.
            val operation = SecureRoomManager.RoomOperation.Builder(message as SelrofenMessageInterface).setSuccess(true).build()
            Timber.d("Posting success message")
            roomStateManager.processRoomPersistenceEvent(operation)
        } else if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION) {
            // Key validation applies to a one-to-one conversation; its other member is the user
            // whose status changes.
            val user: SelrofenUserInterface = wci.oneToOneUser.user
            val messageBody: MessageProto.MessageBody =
                ControlMessageUtil.parseMessageBody(message.messagePayload)
            val kv: MessageProto.MessageBody.KeyVerify = messageBody.keyVerify

            // CHECKSTYLE IGNORE check FOR NEXT 4 LINES
            val isResetMessage = !kv.accept && kv.reply && kv.hasKey()
            val isPostponeMessage = kv.hasPostponedIDHash() && kv.postponedIDHash.isNotEmpty()
            val isVerifiedMessage = kv.accept && kv.hasVerifiedKey()
            val isFailureMessage = !kv.reply && !kv.accept
            // Checks run in this order so a message matching more than one flag gets the first
            // status; postponed and verified users are re-added to rooms so the new status reaches
            // them.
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
            // Saved even when no case matched, leaving the status unchanged.
            user.save()
            wci.refreshLastUserVisibleMessage()

            val session = SelrofenSession.getActiveSession()
            // Verification status is part of the contact backup, so a backup is requested after it
            // changes.
            session?.contactManager?.postBackupIfNeeded()
        } else if ((msgClass) == SelrofenMsgClass.SELROFEN_MSGCLASS_CALL) {
            val messageBody = ControlMessageUtil.parseMessageBody(message.messagePayload)
            val callMsg: MessageProto.MessageBody.CallMessage? = messageBody?.callmessage
            // Throws if the body has no call message; call messages are fully handled by the call
            // manager and return before the upload event and analytics.
            session.callManager.processOutgoingCallMessage(
                true,
                wci,
                message as SelrofenMessageInterface,
                callMsg!!
            )
            return
        }

        // Tested on the message again here; only plain text adds a reply to the conversation's
        // notification.
        if (message.msgClass == SelrofenMsgClass.SELROFEN_MSGCLASS_TXT) {
            SelrofenCore.getNotificationManager().addNewMessageReply(wci, message as SelrofenMessageInterface)
        }
        SelrofenCore.postEvent(
            UploadMessageService.Event(
                UploadState.UPLOAD,
                true,
                "",
                message.vGroupId,
                message as SelrofenMessageInterface,
                emptyList()
            )
        )


        /********  Log Analytic Events ************/
        SelrofenAnalytics.logEvent(context.getString(R.string.countly_message_sent))
        // Log event for which convo type message was sent to
        when (wci.roomType) {
            SelrofenConvo.RoomType.DM ->
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_message_sent_dm))

            SelrofenConvo.RoomType.ROOM ->
                SelrofenAnalytics.logEvent(context.getString(R.string.countly_message_sent_room))

            SelrofenConvo.RoomType.GROUP ->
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
                // The payload is parsed again here only to tell a voice note from an ordinary
                // file.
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
        }
    }

    private fun isRetryableMessageType(message: SelrofenMessageInterface): Boolean {
        // Retry needs both the global background retry switch and a class listed as retryable.
        if (SelrofenCore.enableBackgroundRetry && MessageUploadManager.RETRYABLE_MESSAGE_CLASSES.contains(message.msgClass)) {
            return true
        }
        return false
    }

    private fun isMessageRetryWindowExpired(sentTimeStamp: Long): Boolean {
        // currentTime and sentTimeStamp are compared in seconds; a message sent more than one day
        // (86400 seconds) ago is past its retry window.
        return appClock.currentTime - RETRYABLE_MESSAGE_WINDOW_SECONDS > sentTimeStamp
    }

}
