package com.selrofen.enterprise.chat

import com.selrofen.enterprise.messages.model.MessageModel
import com.selrofen.enterprise.messages.model.ReadState

// Matches unread messages
internal val unreadMessageMatcher: (MessageModel) -> Boolean = { it.readState == ReadState.UNREAD }
