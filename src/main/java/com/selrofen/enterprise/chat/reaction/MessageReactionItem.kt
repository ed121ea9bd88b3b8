package com.selrofen.enterprise.chat.reaction

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.emoji.Emoji

/**
 * Represents a message reaction where the [user] and the [emoji] they reacted to the message with
 * are both known. */
data class MessageReactionItem(val emoji: Emoji, val user: SelrofenUserInterface)
