/*
 * Holds the child views of one directory list row for a RecyclerView adapter. Each view is looked
 * up by ID on first access and then cached by its lazy delegate, so rebinding a recycled row skips
 * further lookups.
 */
package com.selrofen.enterprise.chat.rooms

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.divider.MaterialDivider
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.selrofen.enterprise.R

class DirectoryViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    /**
     * If an ID is missing from the inflated layout, findViewById returns null and the non-null
     * property type makes first access throw.
     */
    val uploaderName: TextView by lazy { itemView.findViewById<TextView>(R.id.uploader_name) }
    val icon: ImageView by lazy { itemView.findViewById<ImageView>(R.id.icon) }
    val name: TextView by lazy { itemView.findViewById<TextView>(R.id.name) }
    val firstDivider: MaterialDivider by lazy { itemView.findViewById<MaterialDivider>(R.id.divider_first) }
    val itemLayout: ConstraintLayout by lazy { itemView.findViewById<ConstraintLayout>(R.id.item_info_layout) }
    val optionsButton: ImageView by lazy { itemView.findViewById<ImageView>(R.id.options_button) }
    /**
     * date and size are bound to the generic info_primary and info_secondary views.
     */
    val date: TextView by lazy { itemView.findViewById<TextView>(R.id.info_primary) }
    val size: TextView by lazy { itemView.findViewById<TextView>(R.id.info_secondary) }
    val fileStatus: TextView by lazy { itemView.findViewById<TextView>(R.id.file_status) }
    val cancelUploadButton: ImageView by lazy { itemView.findViewById<ImageView>(R.id.cancel_upload_button) }
    val uploadCompleteButton: ImageView by lazy { itemView.findViewById<ImageView>(R.id.complete_upload_button) }
    val progressBar: LinearProgressIndicator by lazy { itemView.findViewById<LinearProgressIndicator>(R.id.progress_bar) }
}
