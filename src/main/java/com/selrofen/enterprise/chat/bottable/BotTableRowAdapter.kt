/*
 * Keeps its own list of rows and one optional selector that every holder receives when bound. Each
 * setter replaces its part and calls notifyDataSetChanged, so all visible rows bind again with the
 * new data or listener.
 */
package com.selrofen.enterprise.chat.bottable

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.messages.model.TableRow

class BotTableRowAdapter : RecyclerView.Adapter<BotTableRowViewHolder>() {
    private val items = arrayListOf<TableRow>()
    private var itemSelector: BotTableRowViewHolder.OnItemSelected? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BotTableRowViewHolder = BotTableRowViewHolder(parent)

    override fun onBindViewHolder(holder: BotTableRowViewHolder, position: Int) {
        val item = items[position]
        holder.onBind(item, itemSelector)
    }

    override fun getItemCount(): Int = items.size

    fun setItems(newItems: List<TableRow>) {
        // Clearing and then adding copies the rows, so later changes to the caller's list do not
        // reach the adapter.
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    fun setSelector(listener: BotTableRowViewHolder.OnItemSelected) {
        itemSelector = listener
        // Binding again matters here because holders hide the action button while the selector is
        // null.
        notifyDataSetChanged()
    }
}
