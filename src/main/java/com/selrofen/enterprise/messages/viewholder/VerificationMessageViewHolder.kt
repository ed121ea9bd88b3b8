/*
 * Describes a verification message row that turns off bubble layout, sender info, timestamp,
 * errors, sent state, menu, delete, resend, recall, unlocking, star and pin, and exposes only a
 * text view.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.selrofen.enterprise.R

class VerificationMessageViewHolder(parent: ViewGroup, @LayoutRes contentLayout: Int) : MessageViewHolder(parent, contentLayout) {

    override val supportsBubbleLayout: Boolean = false

    override val supportsSenderInfo: Boolean = false

    override val supportsTimestamp: Boolean = false

    override val supportsErrors: Boolean = false

    override val supportsSentState: Boolean = false

    override val supportsMoreOptions: Boolean = false

    override val supportsDelete: Boolean = false

    override val supportsResend: Boolean = false

    override val supportsRecall: Boolean = false

    override val supportsUnlocking: Boolean = false

    override val supportsStar: Boolean = false

    override val supportsPin: Boolean = false

    /**
     * Looked up under itemView on first access and cached by lazy, so rebinding the same holder
     * never repeats the findViewById search.
     */
    val verificationMessageText: TextView by lazy { itemView.findViewById<TextView>(R.id.verificationMessageText) }
}
