/*
 * Binds conversation search results into list rows. onCreateViewHolder inflates the conversation
 * item layout into a ConvoViewHolder. onBindViewHolder then fills in the title and a type label
 * chosen from the item's room type.
 */
package com.selrofen.enterprise.search.adapter.delegates

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.dashboard.SelrofenConvoModel
import com.selrofen.enterprise.search.adapter.ConsolidatedSearchAdapter
import com.selrofen.enterprise.search.viewholder.ConvoViewHolder
import com.selrofen.enterprise.util.inflate

class ConvoAdapter(searchAdapter: ConsolidatedSearchAdapter, private val context: Context) : DelegateAdapter<ConvoViewHolder, SelrofenConvoModel>(searchAdapter) {

    override fun onCreateViewHolder(parent: ViewGroup): ConvoViewHolder {
        return ConvoViewHolder(parent.inflate(R.layout.layout_search_convo_item))
    }

    override fun onBindViewHolder(holder: ConvoViewHolder, item: SelrofenConvoModel, payload: List<Any>) {
        // The ?. calls skip the assignment when the view lookup returned null.
        holder.convoTitle?.text = item.title

        // Secure rooms and group conversations show a localized label. Every other room type sets
        // the label to GONE. A reused holder that last showed a room or group therefore never
        // keeps a stale label.
        when (item.roomType) {
            SelrofenConvo.RoomType.SECURE_ROOM -> {
                holder.convoType?.text = context.getString(R.string.consolidated_search_room)
                holder.convoType?.visibility = View.VISIBLE
            }
            SelrofenConvo.RoomType.GROUP_CONVERSATION -> {
                holder.convoType?.text = context.getString(R.string.consolidated_search_group)
                holder.convoType?.visibility = View.VISIBLE
            }
            else -> holder.convoType?.visibility = View.GONE
        }
    }
}
