/*
 * Builds a row for a control message that failed decryption. As in the plain control row,
 * contentLayout is the whole base layout, but here both the date header and errors are enabled. It
 * exposes the control text and an error text view.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.selrofen.enterprise.R

class DecryptionErrorControlMessageViewHolder(parent: ViewGroup, @LayoutRes contentLayout: Int) :
        MessageViewHolder(parent, contentLayout) {
    override val supportsBubbleLayout = false
    override val supportsDateHeader = true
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

    /**
     * Looked up on first access, from the layout the base constructor inflated.
     */
    val controlMessageText: TextView by lazy { itemView.findViewById<TextView>(R.id.controlMessageText) }
    /**
     * errorText comes from the com.selrofen.pro R class, not com.selrofen.enterprise. The layout must
     * therefore carry that package's id.
     */
    val errorText: TextView by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.errorText) }
}
