/*
 * Message row for invalid messages that inflates its content layout into messageContent at
 * construction and turns off resend, recall, star and pin.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup

import com.selrofen.enterprise.util.inflate

class InvalidMessageViewHolder(parent: ViewGroup, containerLayout: Int, contentLayout: Int) :
        MessageViewHolder(parent, containerLayout) {
    override val supportsResend = false
    override val supportsRecall = false
    override val supportsStar = false
    override val supportsPin = false

    init {
        messageContent.inflate(contentLayout, true)
    }
}
