/*
 * Holder for non-image file rows. It inflates the file layout and provides the contentView that
 * the base holder requires.
 */
package com.selrofen.enterprise.settings

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

internal class FileManagementViewHolder(parent: ViewGroup) : BaseFileManagementViewHolder(
    parent.inflate(R.layout.layout_file_management_file),
) {

    override val contentView: ViewGroup = itemView.findViewById(R.id.contentView)
}
