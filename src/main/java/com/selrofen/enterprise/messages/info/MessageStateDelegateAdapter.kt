/*
 * Plugs the message-state row into MessageInfoAdapter's delegate scheme. It inflates
 * item_message_read_receipt into a MessageStateViewHolder and binds each MessageStateInfo to it,
 * passing along the shared UserProfileClickHelper.
 */
package com.selrofen.enterprise.messages.info

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.util.inflate

class MessageStateDelegateAdapter(
    private val profileClickHelper: UserProfileClickHelper,
    messageInfoAdapter: MessageInfoAdapter
) : DelegateAdapter<MessageStateViewHolder, MessageStateInfo>(messageInfoAdapter) {
    override fun onCreateViewHolder(parent: ViewGroup): MessageStateViewHolder =
        MessageStateViewHolder(
            parent.inflate(
                R.layout.item_message_read_receipt
            )
        )

    override fun onBindViewHolder(
        holder: MessageStateViewHolder,
        item: MessageStateInfo,
        payload: List<Any>
    ) {
        // The payload list is ignored, so every bind, partial or not, redraws the whole row.
        holder.bind(item, profileClickHelper)
    }
}
