/*
 * Extension helpers that adapt SDK message objects for the app. They merge lists of messages, map
 * SDK send, read and receipt enums onto the app's model states, and pull typed parts out of a
 * message's protobuf payload. They also build user-facing text (transcript lines, verification
 * notices, room previews), produce debug dumps, and check text messages for mentions. Every
 * payload-based property goes through `message`, which parses `messagePayload` again on each
 * access, so nothing parsed is cached between calls.
 */
package com.selrofen.enterprise.util

import android.content.Context
import com.lanbetro.SelrofenCore
import com.lanbetro.config.VerificationMode
import com.lanbetro.config.SelrofenConfig
import com.lanbetro.interfaces.SelrofenMessageInterface
import com.lanbetro.selrofen.SelrofenConvo
import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.ReadReceiptStatus
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.SendState
import com.selrofen.proto.MessageProto
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import timber.log.Timber

/**
 * Refills the same list instance rather than returning a new one, so any holder of this reference
 * sees the new contents.
 */
fun MutableList<SelrofenMessageInterface>.replace(items: List<SelrofenMessageInterface>) = apply {
    clear()
    addAll(items)
}

/**
 * Matching relies on `equals` of the message implementation: an equal existing entry is
 * overwritten in place at its first index, and unmatched items are appended at the end. For
 * example, [a, b] updated with [b', c] gives [a, b', c]. If `items` holds two equal entries, the
 * second overwrites the first one just added.
 */
fun MutableList<SelrofenMessageInterface>.update(items: List<SelrofenMessageInterface>) = apply {
    items.forEach { item ->
        if (item in this) {
            set(indexOf(item), item)
        } else {
            add(item)
        }
    }
}

/**
 * Unlike the list overload, a new item is inserted at the front rather than appended. For example,
 * [a, b] with c gives [c, a, b], while update(listOf(c)) gives [a, b, c].
 */
fun MutableList<SelrofenMessageInterface>.update(item: SelrofenMessageInterface) = apply {
    if (item in this) {
        set(indexOf(item), item)
    } else {
        add(0, item)
    }
}

/**
 * Helper function to compute the RoomType enum for a vGroupId.
 * */
val String.roomType: SelrofenConvo.RoomType
    get() = SelrofenConvo.getRoomTypeForVGroupID(this)

/**
 * Recomputed on every read from the app clock's current time plus the message's remaining time; it
 * is not a stored value.
 */
val SelrofenMessageInterface.expirationTime: Long
    get() = App.appContext.appClock.currentTime + timeRemaining

/**
 * UNSENT, UNKNOWN and, when background retry is off, UNSENT_RETRYABLE all collapse to FAILED. The
 * retry flag is read at access time, so the same message can map differently if the flag changes.
 */
val SelrofenMessage.SentState.sendState: SendState
    get() = when (this) {
        SelrofenMessage.SentState.SENT -> SendState.SENT
        SelrofenMessage.SentState.SENDING -> SendState.SENDING
        SelrofenMessage.SentState.SAVED -> SendState.SAVED
        SelrofenMessage.SentState.UNSENT_RETRYABLE -> if (SelrofenCore.enableBackgroundRetry) {
            SendState.RETRYING
        } else {
            SendState.FAILED
        }
        SelrofenMessage.SentState.UNSENT -> SendState.FAILED
        SelrofenMessage.SentState.UNKNOWN -> {
            SendState.FAILED
        }
    }

/**
 * Exhaustive `when` without `else`, so a new SDK enum constant fails compilation here instead of
 * mapping silently.
 */
val SelrofenMessage.ReadState.readState: ReadState
    get() = when (this) {
        SelrofenMessage.ReadState.READ -> ReadState.READ
        SelrofenMessage.ReadState.UNREAD -> ReadState.UNREAD
    }

val SelrofenMessage.ReadReceiptStatus.readReceiptStatus: ReadReceiptStatus
    get() = when (this) {
        SelrofenMessage.ReadReceiptStatus.DELIVERED -> ReadReceiptStatus.DELIVERED
        SelrofenMessage.ReadReceiptStatus.READ -> ReadReceiptStatus.READ
        SelrofenMessage.ReadReceiptStatus.UNKNOWN -> ReadReceiptStatus.UNKNOWN
    }

/**
 * Parses the payload anew on each access and throws the protobuf parse exception on malformed
 * bytes. Only the debug dump and the mention checks in this file catch it.
 */
val SelrofenMessageInterface.message: MessageProto.MessageBody
    get() = MessageProto.MessageBody.parseFrom(messagePayload)

/**
 * Protobuf getters return a default instance when the field is unset, so use the matching
 * has-method to tell absent from empty.
 */
val SelrofenMessageInterface.reactionMessage: MessageProto.MessageBody.ReactionMessage
    get() = message.reactionMessage

val SelrofenMessageInterface.decryptionError: MessageProto.MessageBody.DecryptionError
    get() = message.decryptionError

val SelrofenMessageInterface.text: MessageProto.MessageBody.Text
    get() = message.text

val SelrofenMessageInterface.textButtons: List<MessageProto.MessageBody.Text.ButtonMsg.Button>
    get() = message.text.buttons.buttonList

val SelrofenMessageInterface.control: MessageProto.MessageBody.Control
    get() = message.control

val SelrofenMessageInterface.file: MessageProto.MessageBody.File
    get() = message.file

val SelrofenMessageInterface.fileMeta: MessageProto.MessageBody.File.Metadata
    get() = message.file.fileMetadata

val SelrofenMessageInterface.imageMeta: MessageProto.MessageBody.File.ImageMeta
    get() = message.file.imageMetadata

val SelrofenMessageInterface.audioMeta: MessageProto.MessageBody.File.AudioMeta
    get() = message.file.audioMetadata

val SelrofenMessageInterface.call: MessageProto.MessageBody.CallMessage
    get() = message.callmessage

val SelrofenMessageInterface.verification: MessageProto.MessageBody.KeyVerify
    get() = message.keyVerify

/**
 * Prefers the start info's event ID, falls back to the summary's, and returns null when neither
 * carries one. The `return`s leave the getter because `with` is inline.
 */
val SelrofenMessageInterface.callEventId: String?
    get() = with(call) {
        if (hasStartInfo() && startInfo.hasEventID()) {
            return this.startInfo.eventID
        } else if (hasSummary() && summary.hasEventID()) {
            return this.summary.eventID
        }
        return null
    }

/**
 * Picks one localized verification sentence. selfName is the localized "self" word when we sent
 * the message, otherwise the sender's name. otherName is the one-to-one partner's name when we
 * sent it, otherwise the lowercased "self" word. Branches are tried in order, so postponed cases
 * win over reply/accept flags.
 */
fun SelrofenMessageInterface.getVerificationMessage(context: Context): String {
    val selfName = if (sender.isSelf)
        context.getString(R.string.verification_text_displayed_as_self)
    else
        sender.primaryName
    val otherName = if (sender.isSelf) {
        val convo = SelrofenConvo.getSelrofenConvoWithVGroupID(vGroupId)
        // The partner is found through the conversation of this message's vGroupId, so this only
        // yields a useful name for one-to-one rooms.
        val user = SelrofenUser.getUserWithServerIDHash(convo?.oneToOneUser?.serverIDHash)
        user.primaryName
    } else {
        context.getString(R.string.verification_text_displayed_as_self).toLowerCase()
    }
    val verificationMessage = videoVerificationMessage
    val msg = when {
        // A non-empty postponed user hash means an unverified state, and isManuallyUnverified
        // picks which of the two wordings is used.
        !verificationMessage.postponedUserIDHash.isNullOrEmpty()
                && !verificationMessage.isManuallyUnverified
        -> {
            // The format string receives otherName twice, once for each placeholder.
            context.getString(R.string.verification_unverified_message_text,
                    otherName,
                    otherName)
        }

        !verificationMessage.postponedUserIDHash.isNullOrEmpty()
                && verificationMessage.isManuallyUnverified
        -> {
            context.getString(R.string.verification_manually_unverified_message_text, otherName)
        }

        // A reply that is not an accept is a verification request: received when inbound, sent
        // when outbound.
        verificationMessage.isInbox && verificationMessage.isReply && !verificationMessage.isAccept -> {
            context.getString(R.string.verification_request_received,
                    context.getString(R.string.verification_text_displayed_as_self))
        }

        !verificationMessage.isInbox && verificationMessage.isReply && !verificationMessage.isAccept -> {
            context.getString(R.string.verification_request_sent,
                    context.getString(R.string.verification_text_displayed_as_self))
        }

        // Visual Verification:
        !verificationMessage.isReply && !verificationMessage.isAccept -> context.getString(R.string.verification_video_denied_message_text, selfName)
        // For an accept, self-sent messages use the "you verified" wording. For example, an
        // incoming accept renders with selfName as the sender's name and otherName as the
        // lowercased "self" word.
        verificationMessage.isAccept
                && sender.isSelf -> context.getString(R.string.verification_you_verified_message_text, selfName, otherName)
        verificationMessage.isAccept -> context.getString(R.string.verification_verified_message_text, selfName, otherName)
        else -> null
    }
    // When no branch matches, msg is null and Kotlin's nullable toString returns the text "null".
    return msg.toString()
}

val SelrofenMessageInterface.hasAudioMeta: Boolean
    get() = message.file.hasAudioMetadata()

val SelrofenMessageInterface.hasScreenshotMeta: Boolean
    get() = message.file.imageMetadata.hasScreenshotMeta()

val SelrofenMessageInterface.hasImageMeta: Boolean
    get() = message.file.hasImageMetadata()

// region Utility functions

private val debugDateFormatter = SimpleDateFormat("HH:mm:ss.SSS MM/dd/yyyy", Locale.ENGLISH)

/**
 * Combines whole seconds with the microsecond part. For example, msgTimestamp 10 and usec 2500
 * give 10000 + 2 = 10002 ms. It is formatted in the device's default time zone.
 */
val SelrofenMessageInterface.formattedTimestamp: String
    get() {
        val time = TimeUnit.SECONDS.toMillis(msgTimestamp) + TimeUnit.MICROSECONDS.toMillis(usec)
        return debugDateFormatter.format(Date(time))
    }

/**
 * Read time has only second precision, so the millisecond field always prints as .000.
 */
val SelrofenMessageInterface.formattedReadTimestamp: String
    get() = debugDateFormatter.format(Date(TimeUnit.SECONDS.toMillis(readtime)))

/**
 * Produces a transcript block "<alias> at 3:05 PM:\n<body>\n". Classes not listed get the header
 * and an empty body line.
 */
fun SelrofenMessageInterface.toFormattedString(context: Context): String {
    return StringBuilder().apply {
        append(this@toFormattedString.sender.userAlias)
        append(" at ")
        append(SelrofenEnterpriseUtil.formatTimestamp(this@toFormattedString.msgTimestamp, TimeUnit.SECONDS, "h:mm a"))
        append(":\n")
        when (this@toFormattedString.msgClass) {
            SelrofenMsgClass.SELROFEN_MSGCLASS_TXT -> append(cachedText)
            SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION -> append(getVerificationMessage(context))
            SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL -> append(controlMessageText)
            SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> append(this@toFormattedString.fileMeta.name)
            SelrofenMsgClass.SELROFEN_MSGCLASS_CALL -> append(context.getString(R.string.msg_call_message))
            else -> {}
        }
        append("\n")
    }.toString()
}

/**
 * Only the first present body kind, checked in the order text, file, call, control, key verify, is
 * dumped. Any other body yields just "{\n" followed by the indent and "}". The same indent
 * prefixes every inner line and the closing brace.
 */
fun MessageProto.MessageBody.toDebugString(indent: String = ""): String {
    val sb = StringBuilder("{\n")

    when {
        hasText() -> {
            sb.append(this.text.toDebugString(indent))
        }
        hasFile() -> {
            sb.append(this.file.toDebugString(indent))
        }
        hasCallmessage() -> {
            sb.append(this.callmessage.toDebugString(indent))
        }
        hasControl() -> {
            sb.append(this.control.toDebugString(indent))
        }
        hasKeyVerify() -> {
            sb.append(this.keyVerify.toDebugString(indent))
        }
    }

    sb.append("$indent}")

    return sb.toString()
}

/**
 * Text content is never written out, only a fixed placeholder.
 */
fun MessageProto.MessageBody.Text.toDebugString(indent: String = ""): String {
    val sb = StringBuilder()
    sb.append("${indent}text message: <redacted>\n")

    return sb.toString()
}

/**
 * The file hash is reported only as present or absent, while name, type, size and comment are
 * printed as they are. Each metadata section appears independently.
 */
fun MessageProto.MessageBody.File.toDebugString(indent: String = ""): String {
    val sb = StringBuilder()

    if (hasFileMetadata()) {
        sb.append("${indent}file guid: ${this.fileMetadata.guid},\n")
        sb.append("${indent}file name: ${this.fileMetadata.name},\n")
        sb.append("${indent}file mimeType: ${this.fileMetadata.mimetype},\n")
        sb.append("${indent}file size: ${this.fileMetadata.size},\n")
        sb.append("${indent}file hash: ${this.fileMetadata.hasFileHash()},\n")
        sb.append("${indent}file comment: ${if (this.fileMetadata.hasComment()) fileMetadata.comment else ""}\n")
    }

    if (hasImageMetadata()) {
        sb.append("${indent}image width: ${this.imageMetadata.width},\n")
        sb.append("${indent}image height: ${this.imageMetadata.height},\n")
    }

    if (hasAudioMetadata()) {
        sb.append("${indent}audio duration: ${this.audioMetadata.duration}\n")
    }

    return sb.toString()
}

/**
 * Only the first of start info, summary and sync is dumped. The meeting key is shown only as a
 * presence flag.
 */
fun MessageProto.MessageBody.CallMessage.toDebugString(indent: String = ""): String {
    val sb = StringBuilder()

    when {
        hasStartInfo() -> {
            sb.append("${indent}call start event ID: ${startInfo.eventID},\n")
            sb.append("${indent}call start host IPv4: ${startInfo.hostIP},\n")
            sb.append("${indent}call start host IPv6: ${startInfo.hostipvSix},\n")
            sb.append("${indent}call start meeting key: ${startInfo.hasMeetingKey()},\n")
            sb.append("${indent}call start version: ${startInfo.version},\n")
            sb.append("${indent}call start duration: ${startInfo.callDuration},\n")
            sb.append("${indent}call start invite message ID: ${startInfo.inviteMsgId},\n")
            sb.append("${indent}call start status: ${startInfo.status.name}\n")
        }
        hasSummary() -> {
            sb.append("${indent}call summary message ID: ${summary.msgID},\n")
            sb.append("${indent}call summary message status: ${summary.status.name},\n")
            sb.append("${indent}call summary message duration: ${summary.callDuration}\n")
        }
        hasSyncCall() -> {
            sb.append("${indent}call sync message ID: ${syncCall.msgID}\n")
        }
    }

    return sb.toString()
}

/**
 * The action case is always printed. Update details and delete-request details are mutually
 * exclusive here.
 */
fun MessageProto.MessageBody.Control.toDebugString(indent: String = ""): String {
    val sb = StringBuilder()

    sb.append("${indent}control type: ${this.actionCase},\n")

    if (hasUpdate()) {
        sb.append("${indent}state created: ${this.update.justCreated},\n")
        // `map { it }` copies into a Kotlin list so the output reads like [a, b].
        sb.append("${indent}state added members: ${this.update.addedMembersList.map { it }},\n")
        sb.append("${indent}state removed members: ${this.update.deletedMembersList.map { it }},\n")
        sb.append("${indent}state changes: ${this.update.changesList.map { it.name }},\n")

        if (update.hasSettings()) {
            sb.append("${indent}settings title: ${this.update.settings.title},\n")
            sb.append("${indent}settings desc: ${this.update.settings.desc},\n")
            sb.append("${indent}settings ttl: ${this.update.settings.ttl},\n")
            sb.append("${indent}settings bor: ${this.update.settings.bor},\n")
        }

        for (member in update.activeMembersList) {
            // Public keys are shown only as present or absent.
            sb.append("${indent}member alias: ${member.name} master: ${member.master}, hasKey: ${member.hasPubkey()},\n")
        }
    } else if (hasDeleteMsgRequest()) {
        sb.append("${indent}delete request msgID: ${this.deleteMsgRequest.msgID},\n")
        sb.append("${indent}delete request isRecall: ${this.deleteMsgRequest.isRecallMsg}\n")
    }

    return sb.toString()
}

fun MessageProto.MessageBody.KeyVerify.toDebugString(indent: String = ""): String {
    val sb = StringBuilder()

    // An unset accept or reply prints "false". Keys are reported only by presence.
    sb.append("${indent}keyVerify accept: ${if (hasAccept()) accept.toString() else "false"},\n")
    sb.append("${indent}keyVerify reply: ${if (hasReply()) reply.toString() else "false"},\n")
    sb.append("${indent}keyVerify key: ${hasKey()},\n")
    sb.append("${indent}keyVerify verified key: ${hasVerifiedKey()},\n")
    // Both lines carry the same label: this one prints videoHash and the next prints
    // postponedIDHash, with "empty" when unset.
    sb.append("${indent}keyVerify postpone hash: ${if (hasVideoHash()) videoHash else "empty"},\n")
    sb.append("${indent}keyVerify postpone hash: ${if (hasPostponedIDHash()) postponedIDHash else "empty"}\n")

    return sb.toString()
}

/**
 * The direction header and the four identifying fields are always written. Names, timestamps,
 * states, TTLs and the parsed body are added only when BuildUtils.isProductionVariant() returns
 * false.
 */
fun SelrofenMessageInterface.toDebugString(): String {
    val sb = StringBuilder()

    if (this.isInbox) {
        sb.append("SelrofenInbox {\n")
    } else {
        sb.append("SelrofenOutbox {\n")
    }

    sb.append("\tsender userIDHash: ${this.sender.serverIdHash},\n")
    sb.append("\tmessageID: ${this.srvMsgID},\n")
    sb.append("\tmessage class: ${this.msgClass.name},\n")
    sb.append("\tmessage type: ${this.messageType.name},\n")

    if (!BuildUtils.isProductionVariant()) {
        sb.append("\tsender appIDHash: ${this.senderApp?.serverAppID},\n")
        sb.append("\tsender name: ${this.sender.primaryName},\n")
        sb.append("\tvGroupID: $vGroupId,\n")
        sb.append("\tisInbox: $isInbox,\n")
        sb.append("\tsend timestamp: $formattedTimestamp,\n")
        sb.append("\tread timestamp: $formattedReadTimestamp,\n")
        sb.append("\tsend state: ${this.sentState.name},\n")
        sb.append("\tread state: ${this.readState.name},\n")
        sb.append("\texpiration: ${this.plaintextTTL},\n")
        sb.append("\tburn on read: ${this.burnOnReadTTL},\n")
        sb.append("\ttime remaining: ${this.timeRemaining},\n")
        sb.append("\tisStarred: ${this.isStarred},\n")

        try {
            // The "\t\t" indent nests the body dump under the outer block. A parse failure is
            // logged and that line is left out, so the rest of the dump still returns.
            sb.append("\tprotobuf: ${this.message.toDebugString("\t\t")}\n")
        } catch (e: Exception) {
            // Ignore errors, we just won't append protobuf
            Timber.e("Could not parse debug string from message body")
        }
    }

    sb.append("}\n")

    return sb.toString()
}
// endregion

/**
 * This method takes into consideration the @receiver message's class and provides a generic
 * String representation of the message used for displaying a 'preview' text for a messaging
 * room (such as a spinner drop down, or chat message bar text).
 * */
fun SelrofenMessageInterface.getPublicVisibleText(context: Context): String {

    // Only the first space-separated word of the name is shown, e.g. "Ann Lee" becomes "Ann".
    // `split` always returns at least one element, so index 0 exists even for an empty name.
    val senderAlias = sender.primaryName
    val aliasChunks = senderAlias.split(" ")
    var response = ""

    // Check for type of message for differentiate message strings
    when (this.msgClass) {
        SelrofenMsgClass.SELROFEN_MSGCLASS_TXT -> {
            response = "%s: %s".format(aliasChunks[0], cachedText)
            // In private chats with required verification, an unverified sender's text is replaced
            // by the verification prompt string, so the content is not previewed.
            if (SelrofenConvo.getRoomTypeForVGroupID(vGroupId) == SelrofenConvo.RoomType.PRIVATE_CHAT) {
                if (SelrofenConfig.getVerificationMode() == VerificationMode.REQUIRED && !sender.isVerified) {
                    response = "%s: %s"
                            .format(aliasChunks[0],
                                    context.getString(R.string.verification_video_id))
                }
            }
        }
        SelrofenMsgClass.SELROFEN_MSGCLASS_KEYVALIDATION -> {
            response = getVerificationMessage(context)
        }
        SelrofenMsgClass.SELROFEN_MSGCLASS_CONTROL -> {
            // Control previews use the cached text as is, without a sender prefix.
            response = cachedText
        }
        SelrofenMsgClass.SELROFEN_MSGCLASS_FILE -> {
            // Matching is a case-sensitive substring check, so "image/png" selects the image
            // wording and anything else the generic file wording.
            val messageMime = fileMeta.mimetype
            response = if (messageMime.contains("image")) context.getString(R.string.file_sent_an_image, aliasChunks[0]) else context.getString(R.string.file_sent_a_file, aliasChunks[0])
        }
        SelrofenMsgClass.SELROFEN_MSGCLASS_CALL -> {
            // Start messages read differently by room: private chats distinguish a plain call from
            // a meeting invite, and other rooms always show "meeting started".
            if (call.hasStartInfo()) {
                when (SelrofenConvo.getRoomTypeForVGroupID(vGroupId)) {
                    SelrofenConvo.RoomType.PRIVATE_CHAT -> {
                        // A missing or blank invite ID means an ordinary call, worded by
                        // direction. Otherwise the invite is attributed to the sender's full name,
                        // not the first word.
                        if (!call.startInfo.hasInviteMsgId() || call.startInfo.inviteMsgId.isBlank()) {
                            response = if (this.isInbox) context.getString(R.string.call_message_inbox_start) else context.getString(R.string.call_message_outbox_start)
                        } else {
                            response = context.getString(R.string.call_message_meeting_invitation_from,
                                    senderAlias)
                        }
                    }
                    else -> {
                        response = context.getString(R.string.call_message_meeting_started)
                    }
                }
            } else if (call.hasSummary()) {
                response = when (call.summary.status) {
                    MessageProto.MessageBody.CallMessage.CallStatus.MISSED -> if (this.isInbox) context.getString(R.string.call_message_missed) else context.getString(R.string.call_message_not_answered)
                    MessageProto.MessageBody.CallMessage.CallStatus.CANCELED -> context.getString(R.string.call_message_declined)
                    MessageProto.MessageBody.CallMessage.CallStatus.COMPLETED -> {
                        val duration = call.summary.callDuration
                        // Splits seconds into h:m:s. For example, 3725 s gives 1 hour, 62-60 = 2
                        // minutes and 3725-3720 = 5 seconds, so "01:02:05".
                        val callDurationFormatted = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                                TimeUnit.SECONDS.toHours(duration),
                                TimeUnit.SECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(duration)),
                                TimeUnit.SECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(duration)))

                        // A COMPLETED call with zero duration is shown as canceled rather than as
                        // "00:00:00".
                        if (duration == 0L) {
                            context.getString(R.string.call_message_canceled)
                        } else {
                            context.getString(R.string.call_message_call_ended, callDurationFormatted)
                        }
                    }
                    else -> "%s: %s".format(aliasChunks[0], cachedText)
                }
            } else {
                // Call messages with neither start info nor summary, such as sync messages, fall
                // back to "<first name>: <cached text>".
                response = "%s: %s".format(aliasChunks[0], cachedText)
            }
        }
        SelrofenMsgClass.SELROFEN_MSGCLASS_LOCATION -> {
            response = context.getString(R.string.last_message_text_location)
        }
        else ->
            response = context.getString(R.string.dialog_title_error)
    }

    return response
}

/**
 * Check if this message has an @all in its mentions
 * */
fun SelrofenMessageInterface.hasAllMention(): Boolean {
    // Only text messages are considered. The payload is parsed here directly, and any parse
    // failure yields false. Only the exact IDs "@all", "@All" and "all" match, so "ALL" does not.
    if (msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_TXT) return false
    if (this.messagePayload != null && this.messagePayload.isNotEmpty()) {
        try {
            val textBody = MessageProto.MessageBody.parseFrom(this.messagePayload)
            val text = textBody.text
            if (text.mentionListCount > 0) {
                return text.mentionListList.any { it.userid == "@all" || it.userid == "@All" || it.userid == "all" }
            }
        } catch (exc: Exception) {
            return false
        }
    }
    return false
}

/**
 * Check if this message has one of our own user ID hashes in its mentions
 * */
fun SelrofenMessageInterface.hasUserMention(): Boolean {
    // True only when a mention's userid equals the self user's server ID hash. Non-text messages,
    // an empty payload, no mentions or a parse failure all give false.
    if (msgClass != SelrofenMsgClass.SELROFEN_MSGCLASS_TXT) return false
    if (this.messagePayload != null && this.messagePayload.isNotEmpty()) {
        try {
            val textBody = MessageProto.MessageBody.parseFrom(this.messagePayload)
            val text = textBody.text
            if (text.mentionListCount > 0) {
                val selfUser = SelrofenUser.getSelfUser()
                return text.mentionListList.any { it.userid == selfUser.serverIdHash }
            }
        } catch (exc: Exception) {
            return false
        }
    }
    return false
}
