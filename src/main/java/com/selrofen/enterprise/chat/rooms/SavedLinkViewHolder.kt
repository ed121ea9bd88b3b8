/*
 * Builds the view holder for one saved-link cell, passing the container layout to the superclass
 * and inflating the content layout into its savedContent. Each child view is found by id lazily,
 * so each lookup runs once, on the first read of its property.
 */
package com.selrofen.enterprise.chat.rooms

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

class SavedLinkViewHolder(
    parent: ViewGroup,
    @LayoutRes containerLayout: Int,
    @LayoutRes contentLayout: Int
) : SavedItemViewHolder(parent, containerLayout) {

    val linkContent: ConstraintLayout by lazy {
        itemView.findViewById<ConstraintLayout>(R.id.linkContent)
    }

    val linkIcon: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.linkIcon)
    }

    val linkSiteName: TextView by lazy {
        itemView.findViewById<TextView>(R.id.linkSiteName)
    }

    val linkTitle: TextView by lazy {
        itemView.findViewById<TextView>(R.id.linkTitle)
    }

    val linkDescription: TextView by lazy {
        itemView.findViewById<TextView>(R.id.linkDescription)
    }

    val linkImage: ImageView by lazy {
        itemView.findViewById<ImageView>(R.id.linkImage)
    }

    val optionsButton: ImageView by lazy {
        // Its id comes from the com.selrofen.pro R class, not this module's R.
        itemView.findViewById<ImageView>(com.selrofen.pro.R.id.optionsButton)
    }

    val senderTimeText: TextView by lazy {
        itemView.findViewById<TextView>(R.id.senderTime)
    }

    val senderNameText: TextView by lazy {
        itemView.findViewById<TextView>(R.id.senderName)
    }

    val savedText: TextView by lazy {
        itemView.findViewById<TextView>(R.id.savedText)
    }

    /**
     * Runs after the superclass constructor sets up savedContent and before any lazy property is
     * read, so the lookups find the content views.
     */
    init {
        savedContent.inflate(contentLayout, true)
    }
}
