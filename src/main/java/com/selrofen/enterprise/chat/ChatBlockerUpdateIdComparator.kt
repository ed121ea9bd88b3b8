package com.selrofen.enterprise.chat

import com.selrofen.enterprise.chat.chatblocker.ChatBlockerUpdate

// Orders chat blocker updates by ascending id
internal val chatBlockerUpdateIdComparator: Comparator<ChatBlockerUpdate> = compareBy { it.id }
