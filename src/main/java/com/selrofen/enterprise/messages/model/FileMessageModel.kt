/*
 * Wraps a message with an attachment as a MessageModel. AttachmentMetaData is the only field kept
 * here. It forwards the widest set of base fields of the three subclasses: errors, reactions, read
 * receipt data and sentTimestamp. Unlike the other two subclasses, it takes
 * needsErrorMessageAcknowledged from the caller rather than fixing it to false.
 */
package com.selrofen.enterprise.messages.model

import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.proto.MessageProto
import com.selrofen.status.UserPresence

/**
 * reactionData is passed to the base as reactions, and sendDateString as date. sentTimestamp
 * defaults to the timestamp argument, since Kotlin defaults can use earlier parameters. For
 * example, timestamp 1000 with no sentTimestamp gives the base sentTimestamp 1000.
 * readReceiptReadTimestamp defaults to -1L and readReceiptStatus to null. errors and reactionData
 * default to empty lists, and failState to null. needsErrorMessageAcknowledged has no default, so
 * every caller must choose it.
 */
class FileMessageModel(
    id: Int,
    messageID: String,
    vGroupID: String,
    convoName: String,
    messageType: SelrofenMsgType,
    messageClass: SelrofenMsgClass,
    inbox: Boolean,
    isStarred: Boolean,
    isModerator: Boolean,
    isRestricted: Boolean,
    senderVisible: Boolean,
    senderIDHash: String,
    senderName: String,
    senderPresenceStatus: UserPresence,
    senderIsVerified: Boolean,
    senderIsBot: Boolean,
    dateVisible: Boolean,
    sendDateString: String,
    timestamp: Long,
    expirationTimestamp: Long,
    lastEditTimestamp: Long,
    isContentEdited: Boolean,
    sendState: SendState,
    readState: ReadState,
    needsErrorMessageAcknowledged: Boolean,
    errors: List<MessageProto.MessageBody.UploadError> = listOf(),
    failState: FailState? = null,
    reactionData: List<ReactionData> = listOf(),
    readReceiptStatus: ReadReceiptStatus? = null,
    readReceiptReadTimestamp: Long = -1L,
    sentTimestamp: Long = timestamp,
    val metaData: AttachmentMetaData
) : MessageModel(
    id = id,
    messageID = messageID,
    vGroupID = vGroupID,
    convoName = convoName,
    messageType = messageType,
    messageClass = messageClass,
    inbox = inbox,
    isStarred = isStarred,
    isModerator = isModerator,
    isRestricted = isRestricted,
    senderVisible = senderVisible,
    senderIDHash = senderIDHash,
    senderName = senderName,
    senderPresenceStatus = senderPresenceStatus,
    senderIsVerified = senderIsVerified,
    senderIsBot = senderIsBot,
    dateVisible = dateVisible,
    date = sendDateString,
    timestamp = timestamp,
    expirationTimestamp = expirationTimestamp,
    lastEditTimestamp = lastEditTimestamp,
    isContentEdited = isContentEdited,
    sendState = sendState,
    readState = readState,
    needsErrorMessageAcknowledged = needsErrorMessageAcknowledged,
    errors = errors,
    reactions = reactionData,
    failState = failState,
    readReceiptStatus = readReceiptStatus,
    readReceiptReadTimestamp = readReceiptReadTimestamp,
    sentTimestamp = sentTimestamp
)
