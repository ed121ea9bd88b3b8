/*
 * Receives the UserMention whose row was clicked in MentionsAdapter.
 */
package com.selrofen.enterprise.chat.mentions

interface MentionClickListener {
    fun onMentionClicked(mention: UserMention)
}
