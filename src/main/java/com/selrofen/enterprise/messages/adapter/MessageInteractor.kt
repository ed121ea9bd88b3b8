/*
 * Declares the callbacks a message list uses to hand user actions on messages back to its host,
 * such as reply, edit, delete, recall, reactions, link and file handling, copying and button
 * clicks. Every method has an empty default body, so an implementer overrides only the actions it
 * supports, and any other call does nothing.
 */
package com.selrofen.enterprise.messages.adapter

import android.view.View
import com.selrofen.enterprise.emoji.Emoji
import com.selrofen.enterprise.messages.model.ControlMessageModel
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.TableMeta
import com.selrofen.enterprise.messages.viewholder.MessageViewHolder
import com.selrofen.proto.LinkProto
import com.selrofen.proto.MessageProto

interface MessageInteractor {

    fun startReplying(message: MessageModel) {}
    fun stopReplying() {}
    fun startEditing(message: MessageModel) {}
    fun stopEditing() {}
    fun deleteMessage(message: MessageModel) {}
    fun recallMessage(message: MessageModel) {}
    fun starMessage(message: MessageModel) {}
    fun saveLink(link: LinkProto.Link, linkImageMeta: LinkProto.LinkImageMeta?, message: MessageModel) {}
    fun showLinkPreviewOptions(anchorView: View, link: LinkProto.Link, linkImageMeta: LinkProto.LinkImageMeta?, message: MessageModel) {}
    fun copyLink(url: String) {}
    fun copyMessage(message: MessageModel) {}
    fun readMessage(message: MessageModel) {}
    fun saveFile(message: MessageModel) {}
    fun deleteMessages(messageList: List<MessageModel>) {}
    fun updateReaction(messageID: String, emoji: Emoji) {}
    fun showMessageOptions(anchorView: View, holder: MessageViewHolder, message: MessageModel) {}
    fun showMessageReactionOptions(anchorView: View, holder: MessageViewHolder, message: MessageModel) {}
    fun showMessageReactionList(holder: MessageViewHolder, message: MessageModel) {}
    fun resendMessage(message: MessageModel) {}
    fun reportMessage(message: MessageModel) {}
    fun navigateToUrl(url: String, showWarning: Boolean) {}
    fun onTableButtonClicked(messageID: String, tableMeta: TableMeta) {}
    fun onMessageButtonClicked(messageID: String, button: MessageProto.MessageBody.Text.ButtonMsg.Button) {}
    /**
     * Callers that omit debug pass false; an overriding implementation inherits this default and
     * cannot declare its own.
     */
    fun copyMessages(debugMessages: List<MessageModel>, debug: Boolean = false) {}
    fun acknowledgeErrorMessage(message: MessageModel) {}
    fun onTranslationErrorMessageClicked(message: MessageModel) {}
    fun controlMessageClicked(messageID: String){}
    /**
     * Forwards to the String overload with the model's messageID, so an implementer that overrides
     * only the ID version still receives clicks delivered as a model; overriding this version
     * skips that forwarding.
     */
    fun controlMessageClicked(controlMessageModel: ControlMessageModel) {
        controlMessageClicked(controlMessageModel.messageID)
    }
    fun scrollToMessage(messageID: String) {}
    fun selectSearchedMessage(messageModel: MessageModel) {}


}
