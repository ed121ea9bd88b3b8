/*
 * Receives the emoji of a clicked list item, with no message ID.
 */
package com.selrofen.enterprise.emoji

internal interface EmojiItemClickListener {

    fun onEmojiClicked(emoji: Emoji)
}
