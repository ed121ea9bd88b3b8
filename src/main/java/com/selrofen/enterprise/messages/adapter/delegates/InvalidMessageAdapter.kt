/*
 * Creates holders for invalid messages from a chat bubble container and an invalid-content layout,
 * both of which can be replaced through the constructor. Binding writes nothing from the model, so
 * each holder shows only what those layouts contain.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.InvalidMessageModel
import com.selrofen.enterprise.messages.viewholder.InvalidMessageViewHolder

class InvalidMessageAdapter(
    messageAdapter: MessageAdapter,
    @LayoutRes private val containerLayout: Int = R.layout.layout_message_chat_bubble,
    @LayoutRes private val contentLayout: Int = R.layout.layout_message_content_invalid
) : DelegateAdapter<InvalidMessageViewHolder, InvalidMessageModel>(messageAdapter) {
    override fun onCreateViewHolder(parent: ViewGroup): InvalidMessageViewHolder {
        return InvalidMessageViewHolder(parent, containerLayout, contentLayout)
    }

    /**
     * Nothing item-specific is written, so a recycled holder needs no reset between items.
     */
    override fun onBindViewHolder(holder: InvalidMessageViewHolder, item: InvalidMessageModel, payload: List<Any>) {
        // We don't need to do anything here.
    }
}
