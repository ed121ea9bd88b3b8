package com.selrofen.enterprise.chat

import com.selrofen.enterprise.messages.model.MessageModel

// Matches the message with the given id
internal fun selectedMessageMatcher(messageID: String?): (MessageModel) -> Boolean = { it.messageID == messageID }
