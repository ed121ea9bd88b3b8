/*
 * Caches the icon and name views of a permission row; the casts throw if either id is missing or
 * refers to another kind of view.
 */
package com.selrofen.enterprise.api.ui.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R

class SelrofenAPIPermissionsViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {
    val icon = itemView.findViewById(R.id.icon) as ImageView
    val name = itemView.findViewById(R.id.name) as TextView
}
