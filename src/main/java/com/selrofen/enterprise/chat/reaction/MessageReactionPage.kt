/*
 * One pager page: a reaction ID and the reactions listed under it.
 */
package com.selrofen.enterprise.chat.reaction

data class MessageReactionPage(
        val reactionID: String,
        val reactions: List<MessageReactionItem>)
