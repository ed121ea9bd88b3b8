/*
 * Base holder for saved-item rows, inflating the container layout unattached so RecyclerView
 * attaches it; subclasses place their own content into savedContent.
 */
package com.selrofen.enterprise.chat.rooms

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R

abstract class SavedItemViewHolder (parent: ViewGroup, @LayoutRes layout: Int) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {
    val savedContent: ViewGroup by lazy { itemView.findViewById<ViewGroup>(R.id.savedContent) }
    val deleteCheckBox : CheckBox by lazy { itemView.findViewById<CheckBox>(R.id.deleteCheckBox) }
}
