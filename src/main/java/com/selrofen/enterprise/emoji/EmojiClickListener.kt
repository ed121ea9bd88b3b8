/*
 * Callback that reports which emoji was chosen for a given message ID.
 */
package com.selrofen.enterprise.emoji

interface EmojiClickListener {

    fun onEmojiClicked(messageID: String, emoji: Emoji)
}
