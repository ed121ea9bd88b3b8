/*
 * Represents a call message by adding one CallMetaData value to the fields shared through
 * MessageModel. Every other constructor argument is handed straight to the MessageModel
 * constructor. Equality first defers to MessageModel and then also requires matching call
 * metadata.
 */
package com.selrofen.enterprise.messages.model

import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.proto.MessageProto
import com.selrofen.status.UserPresence

/**
 * Passes the literal false in the argument slot after readState, so callers of this class cannot
 * set that value. errors defaults to an empty list and failState to null, and both are forwarded
 * unchanged.
 */
class CallMessageModel(id: Int,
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
                       errors: List<MessageProto.MessageBody.UploadError> = emptyList(),
                       failState: FailState? = null,
                       val metaData : CallMetaData):
    MessageModel(id, messageID, vGroupID, convoName, messageType, messageClass, inbox, isStarred, isModerator, isRestricted, senderVisible, senderIDHash, senderName, senderPresenceStatus, senderIsVerified, senderIsBot, dateVisible, sendDateString, timestamp, expirationTimestamp, lastEditTimestamp, isContentEdited, sendState, readState, false, errors, failState = failState) {

    // Runs super.equals first, so the base fields must already match. Then other must be a
    // CallMessageModel with equal metaData, so comparing against a plain MessageModel returns
    // false from this side.
    override fun equals(other: Any?): Boolean {
        if (!super.equals(other))
            return false
        if (other !is CallMessageModel)
            return false
        if (metaData != other.metaData)
            return false
        return true
    }

}
