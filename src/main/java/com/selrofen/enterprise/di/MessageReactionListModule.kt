/*
 * Gives the reaction list screen its presenter. build combines the message and group ids and the
 * emoji list held by the module with the shared convo and message repositories, and wraps the
 * presenter in an anonymous context. Each build makes a new presenter.
 */
package com.selrofen.enterprise.di

import com.selrofen.enterprise.chat.reaction.MessageReactionListPresenter
import com.selrofen.enterprise.emoji.EmojiList

/**
 * What MessageReactionListFragment reads from the graph.
 */
interface MessageReactionListContext {
    fun getMessageReactionListPresenter(): MessageReactionListPresenter
}

/**
 * Builds the reaction list's presenter for message [messageId] in [vGroupId].
 */
internal class MessageReactionListModule(
    private val vGroupId: String,
    private val messageId: String,
    private val emojiList: EmojiList
) : ContextModule<MessageReactionListContext> {

    override fun build(appContext: SelrofenAppContext): MessageReactionListContext {
        val presenter = MessageReactionListPresenter(
            appContext.context,
            vGroupId,
            messageId,
            appContext.convoRepository,
            appContext.messageRepository,
            emojiList
        )
        return object : MessageReactionListContext {
            // Returns the one presenter made in this build, so repeated calls share it instead of
            // building another.
            override fun getMessageReactionListPresenter() = presenter
        }
    }

    companion object {
        fun create(appContext: SelrofenAppContext, vGroupId: String, messageId: String, emojiList: EmojiList) =
            MessageReactionListModule(vGroupId, messageId, emojiList)
    }
}
