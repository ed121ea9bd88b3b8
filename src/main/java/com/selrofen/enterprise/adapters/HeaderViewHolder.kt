/*
 * Holds the text view of a header row so a header delegate can style and fill it.
 */
package com.selrofen.enterprise.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.pro.R

open class HeaderViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    val headerText: TextView = itemView.findViewById(R.id.headerText)
}
