/*
 * Binds each ServerModel to a ServerViewHolder row that shows its address, and passes row clicks
 * to the listener.
 */
package com.selrofen.enterprise.settings

import android.view.ViewGroup

import com.selrofen.enterprise.adapters.DelegateAdapter

class ServerDelegateAdapter(adapter: ServerAdapter,
                            private val clickListener: ServerClickListener) : DelegateAdapter<ServerViewHolder, ServerModel>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): ServerViewHolder {
        val serverViewHolder = ServerViewHolder(parent)
        serverViewHolder.itemView.setOnClickListener {
            // A holder that is not bound reports -1, so that click is dropped before getItem can
            // look up a missing row.
            if (serverViewHolder.adapterPosition > -1)
                clickListener.onServerClicked(getItem(serverViewHolder))
        }
        return serverViewHolder
    }

    override fun onBindViewHolder(holder: ServerViewHolder, item: ServerModel, payload: List<Any>) {
        holder.addressText.text = item.address
    }
}
