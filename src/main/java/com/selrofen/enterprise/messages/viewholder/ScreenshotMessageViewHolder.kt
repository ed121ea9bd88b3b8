/*
 * Holds a row for a screenshot notice that has no bubble, timestamp, sent state, sender info or
 * per-message actions, but still appears under a date header.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.selrofen.enterprise.R

/**
 * Unlike the other holders, this one passes contentLayout straight to the superclass as the whole
 * row layout, so nothing is inflated into a separate content area.
 */
class ScreenshotMessageViewHolder(parent: ViewGroup, contentLayout: Int) : MessageViewHolder(parent, contentLayout) {

    override val supportsBubbleLayout = false
    override val supportsTimestamp = false
    override val supportsSentState = false
    override val supportsUnlocking = false
    override val supportsStar = false
    override val supportsPin = false
    override val supportsMoreOptions = false
    override val supportsDelete = false
    override val supportsRecall = false
    override val supportsResend = false
    override val supportsSenderInfo = false
    override val supportsErrors = false
    override val supportsDateHeader = true

    val screenshotMessageText: TextView by lazy { itemView.findViewById<TextView>(R.id.screenshotMessageText) }
    val screenshotMessageIcon by lazy { itemView.findViewById<ImageView>(R.id.screenshotMessageIcon) }

}
