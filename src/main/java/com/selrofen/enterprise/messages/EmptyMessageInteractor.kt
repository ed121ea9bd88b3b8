/*
 * Implements MessageInteractor with every method left empty, so any star, delete, copy, resend,
 * link or navigation request made through it is ignored. MessageErrorAdapter passes an instance to
 * ChatAdapter so that rows can be drawn without any message action being carried out.
 */
package com.selrofen.enterprise.messages

import com.selrofen.enterprise.messages.adapter.MessageInteractor
import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.proto.LinkProto

/**
 * Holds no state and keeps no reference to the messages it receives.
 */
class EmptyMessageInteractor : MessageInteractor {
    override fun starMessage(message: MessageModel) {}

    override fun controlMessageClicked(messageID: String) {}

    override fun deleteMessage(message: MessageModel) {}

    override fun deleteMessages(messageList: List<MessageModel>) {}

    override fun readMessage(message: MessageModel) {}

    override fun selectSearchedMessage(messageModel: MessageModel) {}

    override fun recallMessage(message: MessageModel) {}

    override fun copyMessage(message: MessageModel) {}

    override fun copyMessages(debugMessages: List<MessageModel>, debug: Boolean) {}

    override fun saveFile(message: MessageModel) {}

    override fun resendMessage(message: MessageModel) {}

    override fun saveLink(link: LinkProto.Link, linkImageMeta: LinkProto.LinkImageMeta?, message: MessageModel) {}

    override fun copyLink(link: String) {}

    override fun navigateToUrl(url: String, showWarning: Boolean) {}
}
