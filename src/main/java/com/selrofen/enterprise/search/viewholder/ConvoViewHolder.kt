/*
 * Row holder for a conversation result. Its title and type views are found on first access and
 * then reused.
 */
package com.selrofen.enterprise.search.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R

class ConvoViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    val convoTitle by lazy { itemView.findViewById<TextView>(R.id.convoTitle) }
    val convoType by lazy { itemView.findViewById<TextView>(R.id.convoType) }
}
