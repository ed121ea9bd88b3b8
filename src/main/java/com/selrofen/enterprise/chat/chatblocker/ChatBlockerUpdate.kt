/*
 * Carries one chat blocker's display state, keyed by id; unset fields default to hidden, null or
 * false.
 */
package com.selrofen.enterprise.chat.chatblocker

import android.graphics.drawable.Drawable

data class ChatBlockerUpdate(
    val id: Int,
    val showing: Boolean = false,
    val title: String? = null,
    val message: String? = null,
    val icon: Drawable? = null,
    val dismissedFromButtonClicked: Boolean = false,
    val dismissButtonString: String? = null,
)
