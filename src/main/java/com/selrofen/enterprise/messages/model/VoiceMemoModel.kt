package com.selrofen.enterprise.messages.model

import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.proto.MessageProto
import com.selrofen.status.UserPresence

/**
 * Model class that represents a voice memo
 */
class VoiceMemoModel(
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
    errors: List<MessageProto.MessageBody.UploadError>,
    failState: FailState? = null,
    reactionData: List<ReactionData> = emptyList(),
    readReceiptStatus: ReadReceiptStatus? = null,
    readReceiptReadTimestamp: Long = -1,
    sentTimestamp: Long = timestamp,

    val metaData: AttachmentMetaData

) : MessageModel(id, messageID, vGroupID, convoName, messageType, messageClass, inbox, isStarred, isModerator, isRestricted, senderVisible, senderIDHash, senderName, senderPresenceStatus, senderIsVerified, senderIsBot, dateVisible, sendDateString, timestamp, expirationTimestamp, lastEditTimestamp, isContentEdited, sendState, readState, needsErrorMessageAcknowledged, errors, null, reactionData, failState, readReceiptStatus, readReceiptReadTimestamp, sentTimestamp = sentTimestamp)
