/*
 * Models a text message by adding its body to the common fields that MessageModel holds: the text
 * with its mentions, links, link image metadata, buttons, table metadata, text cuts, markdown
 * version and translation data. Every shared constructor argument is handed to MessageModel by
 * position in the order that constructor expects. Optional parts default to null or empty lists,
 * readReceiptReadTimestamp defaults to -1, and sentTimestamp defaults to the timestamp argument.
 * Equality is widened to cover some of the body fields.
 */
package com.selrofen.enterprise.messages.model

import com.lanbetro.selrofen.SelrofenMessage
import com.lanbetro.selrofen.SelrofenMsgClass
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.enterprise.messageTranslation.TranslationData
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto
import com.selrofen.status.UserPresence

/**
 * Model class that represents a text message
 */
class TextMessageModel(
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
    val isUserMention: Boolean,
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
    val text: CharSequence,
    val mentions: List<Mention>,
    val links: List<LinkProto.Link>,
    val linkImageMeta: LinkProto.LinkImageMeta? = null,
    val buttons: List<MessageProto.MessageBody.Text.ButtonMsg.Button> = emptyList(),
    val tableMeta: TableMeta? = null,
    val textCutList: List<TextCut> = emptyList(),
    val markdownVersion: Long = 1,
    replyData: ReplyData? = null,
    reactionData: List<ReactionData> = emptyList(),
    readReceiptStatus: ReadReceiptStatus? = null,
    readReceiptReadTimestamp: Long = -1,
    val translationData: TranslationData? = null,
    translationState: SelrofenMessage.TranslationState,
    sentTimestamp: Long = timestamp
) : MessageModel(id, messageID, vGroupID, convoName, messageType, messageClass, inbox, isStarred, isModerator, isRestricted, senderVisible, senderIDHash, senderName, senderPresenceStatus, senderIsVerified, senderIsBot, dateVisible, sendDateString, timestamp, expirationTimestamp, lastEditTimestamp, isContentEdited, sendState, readState, needsErrorMessageAcknowledged, errors, replyData, reactionData, failState, readReceiptStatus, readReceiptReadTimestamp, translationState, sentTimestamp) {

    // Only buttons, tableMeta, textCutList, links and linkImageMeta are compared beyond
    // MessageModel.equals. Two models that differ only in text, mentions, isUserMention,
    // markdownVersion or translationData therefore compare equal.
    override fun equals(other: Any?): Boolean {
        // && short-circuits, so no body field is read unless MessageModel.equals is true. If other
        // is not a TextMessageModel, the safe cast gives null, so the non-null buttons list is
        // compared with null and the whole result is false.
        return super.equals(other)
                && buttons == (other as? TextMessageModel)?.buttons
                && tableMeta == (other as? TextMessageModel)?.tableMeta
                && textCutList == (other as? TextMessageModel)?.textCutList
                && links == (other as? TextMessageModel)?.links
                && linkImageMeta == (other as? TextMessageModel)?.linkImageMeta
    }
}
