/*
 * Builds a row for control messages with no separate container, because contentLayout itself is
 * passed to the base holder as its layout. Every overridden flag is false except
 * supportsDateHeader, so these rows keep a date header but drop the bubble, sender, timestamp,
 * error and action features.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.selrofen.enterprise.R

class ControlMessageViewHolder(parent: ViewGroup, @LayoutRes contentLayout: Int) :
        MessageViewHolder(parent, contentLayout) {
    override val supportsBubbleLayout = false
    override val supportsDateHeader = true
    override val supportsSenderInfo = false
    override val supportsTimestamp = false
    override val supportsErrors = false
    override val supportsSentState = false
    override val supportsUnlocking = false
    override val supportsPin = false
    override val supportsStar = false
    override val supportsRecall = false
    override val supportsResend = false
    override val supportsMoreOptions = false
    override val supportsDelete = false

    val controlMessageText: TextView by lazy { itemView.findViewById<TextView>(R.id.controlMessageText) }
    /**
     * Nullable because a content layout may have no icon view, in which case findViewById gives
     * null.
     */
    val controlMessageIcon: ImageView? by lazy { itemView.findViewById<ImageView?>(R.id.controlMessageIcon) }
}
