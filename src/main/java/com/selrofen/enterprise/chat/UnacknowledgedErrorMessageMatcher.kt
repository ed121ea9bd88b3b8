package com.selrofen.enterprise.chat

import com.selrofen.enterprise.messages.model.MessageModel

// Matches messages whose error still needs to be acknowledged
internal val unacknowledgedErrorMessageMatcher: (MessageModel) -> Boolean = { it.needsErrorMessageAcknowledged }
