/*
 * Models a message whose only content beyond the shared MessageModel fields is the
 * verificationMessage string. Every other argument is passed straight through to MessageModel, and
 * equality is inherited from it unchanged.
 */
package com.selrofen.enterprise.messages.model

import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.proto.MessageProto
import com.selrofen.status.UserPresence

/**
 * needsErrorMessageAcknowledged is not a parameter here: the literal false fills that position, so
 * every instance is built with it false. failState is passed by name because the arguments between
 * errors and failState are left out. Those, and all later ones, fall back to MessageModel's
 * defaults.
 */
class VerificationMessageModel(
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
    errors: List<MessageProto.MessageBody.UploadError>,
    failState: FailState? = null,
    val verificationMessage: String
) : MessageModel(
    id,
    messageID,
    vGroupID,
    convoName,
    messageType,
    messageClass,
    inbox,
    isStarred,
    isModerator,
    isRestricted,
    senderVisible,
    senderIDHash,
    senderName,
    senderPresenceStatus,
    senderIsVerified,
    senderIsBot,
    dateVisible,
    sendDateString,
    timestamp,
    expirationTimestamp,
    lastEditTimestamp,
    isContentEdited,
    sendState,
    readState,
    false,
    errors,
    failState = failState
)
