/*
 * Holds the views for a saved-file row. The base class inflates the shared container layout, then
 * init inflates the file-specific content layout into that container's savedContent group. The
 * file, sender and status fields look up views across both layouts. Because they are lazy, they
 * resolve only on first access, which comes after init has run.
 */
package com.selrofen.enterprise.chat.rooms

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

/**
 * The container and content layouts together must hold every ID looked up below.
 */
class SavedFileViewHolder(parent: ViewGroup, @LayoutRes containerLayout: Int, @LayoutRes contentLayout: Int) :
        SavedItemViewHolder(parent, containerLayout) {

    val fileLayout: ConstraintLayout by lazy { itemView.findViewById<ConstraintLayout>(R.id.fileLayout) }
    val fileContent: RelativeLayout by lazy { itemView.findViewById<RelativeLayout>(R.id.fileContent) }
    val fileStatusIcon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.fileStatusIcon) }
    val fileProgressBar: ProgressBar by lazy { itemView.findViewById<ProgressBar>(R.id.fileProgressBar) }
    val fileExtensionText: TextView by lazy { itemView.findViewById<TextView>(R.id.fileExtensionText) }
    val fileNameText: TextView by lazy { itemView.findViewById<TextView>(com.selrofen.pro.R.id.fileNameText) }
    val fileSizeText: TextView by lazy { itemView.findViewById<TextView>(R.id.fileSizeText) }
    val fileDownloadButton: View by lazy { itemView.findViewById<View>(R.id.fileDownloadButton) }
    val fileActionText: TextView by lazy { itemView.findViewById<TextView>(R.id.fileActionText) }
    val fileNetworkProgressBar: ProgressBar by lazy { itemView.findViewById<ProgressBar>(R.id.fileNetworkProgressBar) }
    val optionsButton: ImageView by lazy { itemView.findViewById<ImageView>(com.selrofen.pro.R.id.optionsButton) }

    val senderTimeText: TextView by lazy { itemView.findViewById<TextView>(R.id.senderTime) }
    val senderNameText: TextView by lazy { itemView.findViewById<TextView>(R.id.senderName) }
    val modifiedText: TextView by lazy { itemView.findViewById<TextView>(R.id.pinnedModifiedText) }

    /**
     * This runs after the base constructor has built itemView, so savedContent can be found; eager
     * lookups in the fields above would run before this and miss the content views.
     */
    init {
        // Inflate the file-specific content into the shared saved item container
        savedContent.inflate(contentLayout, true)
    }
}
