/*
 * Wraps a control message as a MessageModel so it can sit alongside other message types. The
 * constructor forwards every shared field to MessageModel under the same name, except
 * sendDateString, which becomes the base class's date. The one value it fixes is
 * needsErrorMessageAcknowledged, always false. Two fields exist only here: the control text and
 * its protobuf form.
 */
package com.selrofen.enterprise.messages.model

import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.proto.MessageProto
import com.selrofen.status.UserPresence

/**
 * errors defaults to an empty list and failState to null. Reactions, read receipt values and
 * sentTimestamp are never passed to MessageModel, so they take whatever the base class supplies.
 */
class ControlMessageModel(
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
    errors: List<MessageProto.MessageBody.UploadError> = listOf(),
    failState: FailState? = null,
    val controlMessage: String,
    val controlProto: MessageProto.MessageBody.Control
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
    needsErrorMessageAcknowledged = false,
    errors = errors,
    failState = failState
)
