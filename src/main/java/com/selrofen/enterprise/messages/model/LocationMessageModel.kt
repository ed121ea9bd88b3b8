/*
 * Models a message that carries a shared location and the map style used to draw it, on top of the
 * common MessageModel fields. The constructor forwards the shared fields to MessageModel, always
 * passes a null replyData, and maps reactionData onto the base's reactions parameter. It passes no
 * translationState or sentTimestamp, so MessageModel supplies those. Equality extends the base
 * check with the coordinates, share expiration and render style.
 */
package com.selrofen.enterprise.messages.model

import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.enterprise.settings.MapRenderStyle
import com.selrofen.proto.MessageProto
import com.selrofen.status.UserPresence

/**
 * Only location and renderStyle are properties of this class; the other parameters exist only in
 * whatever MessageModel stores.
 */
class LocationMessageModel(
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
    val location: MessageProto.MessageBody.Location,
    val renderStyle: MapRenderStyle
): MessageModel(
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
    needsErrorMessageAcknowledged,
    errors,
    replyData = null,
    reactions = reactionData,
    failState = failState,
    readReceiptStatus = readReceiptStatus,
    readReceiptReadTimestamp = readReceiptReadTimestamp
) {
    override fun equals(other: Any?): Boolean {
        // Base fields are compared first, so a mismatch there ends the check before any location
        // field is read.
        if (!super.equals(other)) {
            return false
        }
        // Smart-casts other so its location and renderStyle can be read.
        if (other !is LocationMessageModel) return false
        if (this.location.latitude != other.location.latitude) return false
        if (this.location.longitude != other.location.longitude) return false
        // Only latitude, longitude and share expiration are compared from the location. For
        // example, the same coordinates with expirations 100 and 200 make the models unequal.
        if (this.location.shareExpiration != other.location.shareExpiration) return false
        if (this.renderStyle != other.renderStyle) return false

        return true
    }
}
