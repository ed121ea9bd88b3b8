/*
 * Shows a message's expiration entry inside the message info list. MessageInfoAdapter hands
 * MessageExpirationInfo items to this delegate, which inflates the expiration row layout and binds
 * each item to its own view holder.
 */
package com.selrofen.enterprise.messages.adapter

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.info.MessageExpirationInfo
import com.selrofen.enterprise.messages.info.MessageExpirationInfoViewHolder
import com.selrofen.enterprise.messages.info.MessageInfoAdapter
import com.selrofen.enterprise.util.inflate

class MessageExpirationAdapter(messageInfoAdapter: MessageInfoAdapter) : DelegateAdapter<MessageExpirationInfoViewHolder, MessageExpirationInfo>(messageInfoAdapter) {

    /**
     * Each holder gets a fresh inflation of item_message_expiration_info attached to parent.
     */
    override fun onCreateViewHolder(parent: ViewGroup): MessageExpirationInfoViewHolder = MessageExpirationInfoViewHolder(parent.inflate(R.layout.item_message_expiration_info))
    /**
     * The payload list is ignored, so every bind, partial or not, redraws the entire item.
     */
    override fun onBindViewHolder(holder: MessageExpirationInfoViewHolder, item: MessageExpirationInfo, payload: List<Any>) = holder.bind(item)
}
