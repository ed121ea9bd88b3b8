/*
 * Builds a message row for file messages. The base class takes the container layout, and init
 * inflates the content layout into messageContent. Every view field is a lazy lookup on itemView,
 * run on first access and cached afterwards. Reply and reactions are switched on over the base
 * class values.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

class FileMessageViewHolder(parent: ViewGroup, containerLayout: Int, contentLayout: Int) :
        MessageViewHolder(parent, containerLayout) {
    /**
     * These flags override the base class values for this row type only.
     */
    override val supportsReply = true
    override val supportsReactions = true
    val fileLayout: ConstraintLayout by lazy<ConstraintLayout> { itemView.findViewById(R.id.fileLayout) }
    val fileStatusIcon: ImageView by lazy<ImageView> { itemView.findViewById(R.id.fileStatusIcon) }
    val fileProgressBar: ProgressBar by lazy<ProgressBar> { itemView.findViewById(R.id.fileProgressBar) }
    val fileExtensionText: TextView by lazy<TextView> { itemView.findViewById(R.id.fileExtensionText) }
    /**
     * This id is read from com.selrofen.pro.R, not com.selrofen.enterprise.R, so the content layout must
     * define it there.
     */
    val fileNameText: TextView by lazy<TextView> { itemView.findViewById(com.selrofen.pro.R.id.fileNameText) }
    val fileSizeText: TextView by lazy<TextView> { itemView.findViewById(R.id.fileSizeText) }
    val fileDownloadButton: View by lazy<View> { itemView.findViewById(R.id.fileDownloadButton) }
    val fileActionText: TextView by lazy<TextView> { itemView.findViewById(R.id.fileActionText) }
    val fileNetworkProgressBar: ProgressBar by lazy<ProgressBar> { itemView.findViewById(R.id.fileNetworkProgressBar) }

    /**
     * Runs in the constructor after the base class is initialised, so the content views already
     * exist when any lazy field is first read.
     */
    init {
        messageContent.inflate(contentLayout, true)
    }
}
