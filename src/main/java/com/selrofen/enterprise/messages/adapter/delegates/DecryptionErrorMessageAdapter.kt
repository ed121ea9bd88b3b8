/*
 * Provides the row for a message that could not be decrypted, shown as a chat bubble: the view
 * holder is built from a container layout and a content layout, both overridable through the
 * constructor.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.DecryptionErrorMessageModel
import com.selrofen.enterprise.messages.viewholder.DecryptionErrorMessageViewHolder

class DecryptionErrorMessageAdapter(
    messageAdapter: MessageAdapter,
    private val containerLayout: Int = R.layout.layout_message_chat_bubble,
    private val contentLayout: Int = R.layout.layout_message_content_decryption_error
) : DelegateAdapter<DecryptionErrorMessageViewHolder, DecryptionErrorMessageModel>(messageAdapter) {
    override fun onCreateViewHolder(parent: ViewGroup): DecryptionErrorMessageViewHolder =
        DecryptionErrorMessageViewHolder(parent, containerLayout, contentLayout)

    /**
     * Binding reads nothing from the item or payload, so the row shows only what the view holder
     * sets up when it is created.
     */
    override fun onBindViewHolder(
        holder: DecryptionErrorMessageViewHolder,
        item: DecryptionErrorMessageModel,
        payload: List<Any>
    ) {
    }
}
