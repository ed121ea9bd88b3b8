/*
 * Connects MessageErrorAdapter to MessageErrorActionViewHolder for items that are a
 * MessageErrorActionType. It inflates the action row layout and binds each item with the click
 * listener given at construction.
 */
package com.selrofen.enterprise.messages.errors

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.util.inflate

class MessageErrorActionDelegateAdapter(private val messageErrorClickListener: MessageErrorClickListener,
                                        adapter: MessageErrorAdapter) : DelegateAdapter<MessageErrorActionViewHolder, MessageErrorActionType>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup): MessageErrorActionViewHolder {
        return MessageErrorActionViewHolder(parent.inflate(R.layout.item_message_error_action))
    }

    /**
     * Payloads are ignored, so every bind, partial or not, redraws the whole row.
     */
    override fun onBindViewHolder(holder: MessageErrorActionViewHolder, item: MessageErrorActionType, payload: List<Any>) {
        holder.bind(item, messageErrorClickListener)
    }
}
