package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.view.ViewGroup

import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.FakeControlMessageModel
import com.selrofen.enterprise.messages.viewholder.FakeControlMessageViewHolder

/**
 * Delegate adapter for showing control messages that we want to fake locally, from within this client. It will use the message text
 * from a string resource, exclusively, and the model class data will not be used.
 *
 *
 * The globe icon is used in this message.
 *
 */
class FakeControlMessageAdapter(messageAdapter: MessageAdapter, val context: Context) : DelegateAdapter<FakeControlMessageViewHolder, FakeControlMessageModel>(messageAdapter) {
    /**
     * Loaded once per adapter and shared by every bound holder, so each bind reuses the same
     * drawable instance.
     */
    private val globeIcon = context.getDrawable(R.drawable.ic_data_retention_globe_icon)

    override fun onCreateViewHolder(parent: ViewGroup): FakeControlMessageViewHolder = FakeControlMessageViewHolder(parent)

    override fun onBindViewHolder(holder: FakeControlMessageViewHolder, item: FakeControlMessageModel, payload: List<Any>) {
        holder.controlMessageIcon?.setImageDrawable(globeIcon)
        // Text always comes from the string resource; nothing in the item is read, so every fake
        // control message shows the same text.
        holder.fakeControlMessageText.text = context.getString(R.string.federated_data_retention_message)
    }
}
