/*
 * Wraps a message whose body failed to decrypt as a MessageModel, keeping the protobuf
 * DecryptionError describing the failure. All shared fields pass straight to MessageModel, with
 * sendDateString renamed to date. needsErrorMessageAcknowledged is fixed to false. Unlike
 * ControlMessageModel, it takes no errors list and passes none to the base.
 */
package com.selrofen.enterprise.messages.model

import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.proto.MessageProto
import com.selrofen.status.UserPresence

/**
 * failState is optional and defaults to null. decryptionError is required and held only here. No
 * reactions, read receipt values or sentTimestamp are forwarded, so MessageModel supplies those.
 * Callers must still give every shared MessageModel field, including sendState and readState.
 */
class DecryptionErrorMessageModel(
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
    failState: FailState? = null,
    val decryptionError: MessageProto.MessageBody.DecryptionError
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
    failState = failState
)
