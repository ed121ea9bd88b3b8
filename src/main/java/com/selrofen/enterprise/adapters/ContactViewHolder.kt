/*
 * Holds the name text view of a contact row.
 */
package com.selrofen.enterprise.adapters

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R

open class ContactViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    val usernameText: TextView = itemView.findViewById(R.id.nativeContactUsername)

    init {
        // The layout's header section is hidden once, at creation, so the row shows only the name.
        itemView.findViewById<View>(R.id.headerLayout).visibility = View.GONE
    }
}
