/*
 * Holds the shared fields of one displayed chat message as read-only values, which the concrete
 * message models fill in through this constructor. Equality is defined field by field over most of
 * these values, while hashing uses only the id and group id. Equality leaves out messageID, inbox,
 * senderIsBot, isContentEdited, failState and sentTimestamp, so models that differ only in those
 * fields compare equal.
 */
package com.selrofen.enterprise.messages.model

import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.proto.MessageProto
import com.selrofen.status.UserPresence

/**
 * The trailing parameters have defaults, so callers may omit them: empty lists, null reply, fail
 * and receipt data, a read timestamp of -1 and UNKNOWN translation state. sentTimestamp falls back
 * to the timestamp value passed in.
 */
abstract class MessageModel(
    val id: Int,
    val messageID: String,
    val vGroupID: String,
    val convoName: String,
    val messageType: SelrofenMsgType,
    val messageClass: SelrofenMsgClass,
    val inbox: Boolean,
    val isStarred: Boolean,
    val isModerator: Boolean,
    val isRestricted: Boolean,
    val senderVisible: Boolean,
    val senderIDHash: String,
    val senderName: String,
    val senderPresenceStatus: UserPresence,
    val senderIsVerified: Boolean,
    val senderIsBot: Boolean,
    val dateVisible: Boolean,
    val date: String,
    val timestamp: Long,
    val expirationTimestamp: Long,
    val lastEditTimestamp: Long,
    val isContentEdited: Boolean,
    val sendState: SendState,
    val readState: ReadState,
    val needsErrorMessageAcknowledged: Boolean,
    val errors: List<MessageProto.MessageBody.UploadError> = listOf(),
    val replyData: ReplyData? = null,
    val reactions: List<ReactionData> = listOf(),
    val failState: FailState? = null,
    val readReceiptStatus: ReadReceiptStatus? = null,
    val readReceiptReadTimestamp: Long = -1L,
    val translationState: SelrofenMessage.TranslationState = SelrofenMessage.TranslationState.UNKNOWN,
    val sentTimestamp: Long = timestamp
) {
    /**
     * Walks the compared fields in order and returns false at the first mismatch, so it is true
     * only when every checked field agrees.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false

        // Only the base type is checked, so two different subclasses with equal base fields
        // compare equal, and subclass-only fields such as metaData are never compared.
        if (other !is MessageModel) return false

        if (this.id != other.id) return false

        if (this.vGroupID != other.vGroupID) return false

        if (this.convoName != other.convoName) return false

        if (this.messageType != other.messageType) return false

        if (this.messageClass != other.messageClass) return false

        if (this.isStarred != other.isStarred) return false

        if (this.isModerator != other.isModerator) return false

        if (this.isRestricted != other.isRestricted) return false

        if (this.senderVisible != other.senderVisible) return false

        if (this.senderIDHash != other.senderIDHash) return false

        if (this.senderName != other.senderName) return false

        if (this.senderPresenceStatus != other.senderPresenceStatus) return false

        if (this.senderIsVerified != other.senderIsVerified) return false

        if (this.dateVisible != other.dateVisible) return false

        if (this.date != other.date) return false

        if (this.timestamp != other.timestamp) return false

        if (this.expirationTimestamp != other.expirationTimestamp) return false

        if (this.lastEditTimestamp != other.lastEditTimestamp) return false

        if (this.sendState != other.sendState) return false

        if (this.readState != other.readState) return false

        if (this.needsErrorMessageAcknowledged != other.needsErrorMessageAcknowledged) return false

        // Errors are compared without regard to order: the counts must match and each element of
        // one list must occur in the other. For example, [a, b] equals [b, a], and [a, a, b] also
        // equals [a, b, b], because both have three items and every item appears in both.
        if (this.errors.count() != other.errors.count()) return false

        if (this.errors.any { it !in other.errors }) return false

        if (other.errors.any { it !in this.errors }) return false

        if (this.replyData != other.replyData) return false

        // Reactions follow the same rule as errors: the counts must be equal and every element
        // must appear in the other list, in any order.
        if (this.reactions.count() != other.reactions.count()) return false

        if (this.reactions.any { it !in other.reactions }) return false

        if (other.reactions.any { it !in this.reactions }) return false

        if (this.readReceiptStatus != other.readReceiptStatus) return false

        if (this.readReceiptReadTimestamp != other.readReceiptReadTimestamp) return false

        if (this.translationState != other.translationState) return false

        return true
    }

    /**
     * Uses only id and vGroupID, both of which equals also checks, so equal models always hash
     * alike. For example, id 5 gives 31 * 5 + vGroupID.hashCode(), which is 155 plus the group id
     * hash.
     */
    override fun hashCode(): Int {
        var result = this.id
        result = 31 * result + this.vGroupID.hashCode()
        return result
    }
}
