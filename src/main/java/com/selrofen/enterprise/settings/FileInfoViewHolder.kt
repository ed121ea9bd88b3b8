package com.selrofen.enterprise.settings

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

/**
 * Holds the three text views of item_file, looked up once per holder.
 */
internal class FileInfoViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.item_file)) {

    /**
     * This id comes from com.selrofen.pro.R rather than the module's own R, unlike the other two.
     */
    val fileNameText: TextView = itemView.findViewById(com.selrofen.pro.R.id.fileNameText)
    val lastModifiedText: TextView = itemView.findViewById(R.id.lastModifiedText)
    val fileSizeText: TextView = itemView.findViewById(R.id.fileSizeText)
}
