/*
 * Inflates one server row from layout_server and looks up its address view once, when the holder
 * is created.
 */
package com.selrofen.enterprise.settings

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.inflate

class ServerViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(parent.inflate(R.layout.layout_server)) {
    val addressText: TextView = itemView.findViewById(R.id.addressText)
}
