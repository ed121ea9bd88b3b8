/*
 * Holds a room's header row and exposes its title, description and edit button, each found in the
 * given layout on first access and then reused.
 */
package com.selrofen.enterprise.messages.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R

class RoomHeaderViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    val title: TextView by lazy { itemView.findViewById<TextView>(R.id.welcomeTitle) }
    val description: TextView by lazy { itemView.findViewById<TextView>(R.id.welcomeDescription) }
    val editButton: TextView by lazy { itemView.findViewById<TextView>(R.id.welcomeEditButton) }
}
