/*
 * Shows a photo or GIF message. The superclass inflates the outer container layout, then this
 * holder inflates the photo content layout into messageContent and turns on reply and reactions.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate
import pl.droidsonroids.gif.GifImageView

class PhotoMessageViewHolder(parent: ViewGroup, containerLayout: Int, contentLayout: Int) :
    MessageViewHolder(parent, containerLayout) {
    override val supportsReply = true
    override val supportsReactions = true

    /**
     * Runs after the superclass constructor has inflated itemView. The image lookups below search
     * itemView, so they depend on this content having been added first.
     */
    init {
        messageContent.inflate(contentLayout, true)
    }

    val imageLoadingView: ProgressBar? by lazy { itemView.findViewById<ProgressBar>(R.id.imageLoadingView) }
    val imageErrorView: ImageView? by lazy { itemView.findViewById<ImageView>(R.id.imageErrorView) }
    val imageContentView: GifImageView? by lazy { itemView.findViewById<GifImageView>(R.id.imageContentView) }
    val imageFileName: TextView? by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.fileNameText) }
}
