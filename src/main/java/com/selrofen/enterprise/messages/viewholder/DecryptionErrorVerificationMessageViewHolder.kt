/*
 * Builds a row for a decryption-error verification message, using contentLayout as the whole base
 * layout and exposing its verification text. Errors are enabled and every other overridden flag is
 * off. supportsDateHeader is not overridden, so it keeps the base class value.
 */
package com.selrofen.enterprise.messages.viewholder

import android.widget.TextView
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.selrofen.enterprise.R

class DecryptionErrorVerificationMessageViewHolder(parent: ViewGroup, @LayoutRes contentLayout: Int) : MessageViewHolder(parent, contentLayout) {
    override val supportsBubbleLayout = false
    override val supportsSenderInfo = false
    override val supportsTimestamp = false
    override val supportsErrors = true
    override val supportsSentState = false
    override val supportsUnlocking = false
    override val supportsPin = false
    override val supportsStar = false
    override val supportsRecall = false
    override val supportsResend = false
    override val supportsMoreOptions = false
    override val supportsDelete = false

    val verificationMessageText: TextView by lazy { itemView.findViewById<TextView>(R.id.verificationMessageText) }
}
