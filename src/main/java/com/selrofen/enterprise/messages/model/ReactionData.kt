/*
 * Pairs an emoji with a string-keyed user map; only loading is mutable.
 */
package com.selrofen.enterprise.messages.model

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.enterprise.emoji.Emoji

data class ReactionData (
    val emoji: Emoji,
    val users: Map<String, SelrofenUserInterface>,
    var loading: Boolean
)
