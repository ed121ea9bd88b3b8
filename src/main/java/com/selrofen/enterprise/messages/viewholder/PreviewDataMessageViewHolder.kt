/*
 * Holds a message row that previews a file. The superclass builds the row from containerLayout,
 * and the init block inflates contentLayout into its content area. Callers then fill in the lazily
 * found name, size, image, progress, error and play views.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate
import pl.droidsonroids.gif.GifImageView

class PreviewDataMessageViewHolder(parent: ViewGroup, containerLayout: Int, contentLayout: Int) :
    MessageViewHolder(parent, containerLayout) {

    override val supportsReply get () = true
    override val supportsReactions get () = true

    /**
     * Each view is looked up on first access and cached, so the lookup finds views from the
     * inflated content layout.
     */
    val previewFileName by lazy { itemView.findViewById<TextView>(R.id.previewFileName) }
    val previewFileSize by lazy { itemView.findViewById<TextView>(R.id.previewFileSize) }
    val previewContentView by lazy { itemView.findViewById<GifImageView>(R.id.previewContentView) }
    val previewLoadingView by lazy { itemView.findViewById<ProgressBar>(R.id.previewLoadingView) }
    val previewIndeterminateLoadingView by lazy { itemView.findViewById<ProgressBar>(R.id.previewIndeterminateLoadingView) }
    val previewErrorView by lazy { itemView.findViewById<ImageView>(R.id.previewErrorView) }
    val previewPlayButton by lazy { itemView.findViewById<ImageView>(R.id.previewPlayButton) }

    /**
     * This runs after the superclass constructor, so messageContent exists by the time the content
     * is inflated into it.
     */
    init { messageContent.inflate(contentLayout, true) }
}
