/*
 * Shows the chat blocker when at least one update arrives; an empty list does nothing.
 */
package com.selrofen.enterprise.chat

import com.selrofen.enterprise.chat.chatblocker.ChatBlockerUpdate

internal fun ConversationFragment.processChatBlockerUpdate(newItems: ArrayList<ChatBlockerUpdate>) {
    if (newItems.isNotEmpty()) {
        processShowChatBlocker()
    }
}
