/*
 * Inflates one quick-response row and finds its text view once, so binding can set the text
 * without searching the view tree again.
 */
package com.selrofen.enterprise.chat

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

internal class QuickResponsesViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(parent.inflate(R.layout.layout_quick_response)) {
    val quickResponseText: TextView =
        itemView.findViewById(R.id.quickResponseText)
}
