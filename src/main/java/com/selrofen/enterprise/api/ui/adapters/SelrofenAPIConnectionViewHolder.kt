/*
 * Holds the views of one API connection row. They are looked up once, when the holder is built, so
 * binding does not search the view tree again.
 */
package com.selrofen.enterprise.api.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

/**
 * Inflates item_selrofen_api_connection into the parent and caches the row's child views once per
 * holder.
 */
internal class SelrofenAPIConnectionViewHolder(parent: ViewGroup)
    : RecyclerView.ViewHolder(parent.inflate(R.layout.item_selrofen_api_connection)) {

    /**
     * If an id is missing, findViewById returns null, and assigning null to these non-null types
     * throws while the holder is being built.
     */
    val appIcon: ImageView = itemView.findViewById(R.id.appIcon)
    val appName: TextView = itemView.findViewById(R.id.appName)
    @Suppress("unused")
    val chevron: View = itemView.findViewById(R.id.chevron)
}
