package com.selrofen.enterprise.dashboard.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base of the dashboard conversation row holders. [boundVGroupID] is the conversation the row
 * shows now, so the row can report when it leaves and comes back on screen.
 */
abstract class SelrofenConvoModelViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var boundVGroupID: String? = null
}
