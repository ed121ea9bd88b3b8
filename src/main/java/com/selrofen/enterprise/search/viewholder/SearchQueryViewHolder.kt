/*
 * Row holder whose query text view is found on first access and kept for later binds.
 */
package com.selrofen.enterprise.search.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R

class SearchQueryViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    val queryText by lazy { itemView.findViewById<TextView>(R.id.query_text) }
}
