package com.selrofen.enterprise.chat

import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.ReadState
import com.selrofen.enterprise.messages.model.TextMessageModel

// Matches unread text messages that mention the user
internal val unreadMentionMessageMatcher: (MessageModel) -> Boolean = {
    it is TextMessageModel && it.isUserMention && it.readState == ReadState.UNREAD
}
