/*
 * Inflates one table row and fills it from a TableRow on each bind: two column texts and an action
 * button, with any part that has nothing to show hidden. The views are looked up by id on every
 * bind rather than kept in fields.
 */
package com.selrofen.enterprise.chat.bottable

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.selrofen.enterprise.R
import com.selrofen.enterprise.messages.model.TableRow
import com.selrofen.enterprise.util.visible

class BotTableRowViewHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bot_table_row, parent, false)) {

    interface OnItemSelected {
        fun onItemSelected(item: TableRow)
    }

    fun onBind(item: TableRow, listener: OnItemSelected?) {
        itemView.findViewById<TextView>(R.id.tableFirstColumnText).apply {
            text = item.firstColumnValue
            // A column is hidden when its value is null, empty or only whitespace.
            visible = !item.firstColumnValue.isNullOrBlank()
        }
        itemView.findViewById<TextView>(R.id.tableSecondColumnText).apply {
            text = item.secondColumnValue
            visible = !item.secondColumnValue.isNullOrBlank()
        }
        itemView.findViewById<MaterialButton>(R.id.actionButton).apply {
            // The click passes the whole row, not just its response. With no listener, the click
            // does nothing, and the button is hidden anyway.
            setOnClickListener { listener?.onItemSelected(item) }
            // If the response is null, the elvis gives true and the button is hidden. A response
            // of " " also hides it. A response of "Yes" shows it, but only when a listener is set.
            visible = !(item.response?.isBlank() ?: true) && listener != null
        }
    }
}
