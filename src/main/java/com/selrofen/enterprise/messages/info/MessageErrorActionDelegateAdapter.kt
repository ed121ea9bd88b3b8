/*
 * Binds each MessageErrorActionType row in the message info list. It inflates
 * item_message_error_action and hands the action, with the shared click listener, to
 * MessageErrorActionViewHolder, which picks the row's look and callback.
 */
package com.selrofen.enterprise.messages.info

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.util.inflate

class MessageErrorActionDelegateAdapter(
    private val messageErrorClickListener: MessageErrorClickListener,
    adapter: MessageInfoAdapter
) : DelegateAdapter<MessageErrorActionViewHolder, MessageErrorActionType>(adapter) {
    override fun onCreateViewHolder(parent: ViewGroup): MessageErrorActionViewHolder  =
        MessageErrorActionViewHolder(parent.inflate(R.layout.item_message_error_action))

    override fun onBindViewHolder(
        holder: MessageErrorActionViewHolder,
        item: MessageErrorActionType,
        payload: List<Any>
    ) {
        // The payload list is ignored, so a partial update rebinds the whole row.
        holder.bind(item, messageErrorClickListener)
    }
}
