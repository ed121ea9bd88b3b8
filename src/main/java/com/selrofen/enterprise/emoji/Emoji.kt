/*
 * One emoji with its id, categories, and optional shortcode and talkback.
 */
package com.selrofen.enterprise.emoji

data class Emoji(val id: String, val emoji: String, val categories: List<EmojiCategory>, val shortCode: String? = null, val talkback: String? = null)
