/*
 * View holder that inflates the photo row layout and exposes its GifImageView, which PhotoAdapter
 * fills with a GIF or cached image.
 */
package com.selrofen.enterprise.settings

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate
import pl.droidsonroids.gif.GifImageView

internal class PhotoManagementViewHolder(parent: ViewGroup) : BaseFileManagementViewHolder(parent.inflate(R.layout.layout_file_management_photo)) {

    override val contentView: GifImageView

    init {
        contentView = itemView.findViewById(R.id.contentView)
    }

}
