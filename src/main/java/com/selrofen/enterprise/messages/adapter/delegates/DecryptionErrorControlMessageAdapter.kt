/*
 * Shows a control-style notice that a message from a sender could not be decrypted, with an error
 * area visible only for inbox messages. Full binds fill the text and configure the error area, and
 * partial updates are ignored.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.DecryptionErrorMessageModel
import com.selrofen.enterprise.messages.viewholder.DecryptionErrorControlMessageViewHolder
import com.selrofen.enterprise.util.setVisible

class DecryptionErrorControlMessageAdapter(
    messageAdapter: MessageAdapter,
    val context: Context,
    private val contentLayout: Int = R.layout.layout_message_control_decryption_error
) : DelegateAdapter<DecryptionErrorControlMessageViewHolder, DecryptionErrorMessageModel>(messageAdapter) {
    override fun onCreateViewHolder(parent: ViewGroup): DecryptionErrorControlMessageViewHolder =
        DecryptionErrorControlMessageViewHolder(parent, contentLayout)

    override fun onBindViewHolder(
        holder: DecryptionErrorControlMessageViewHolder,
        item: DecryptionErrorMessageModel,
        payload: List<Any>
    ) {
        // Any non-empty payload returns early, leaving the holder's current text, visibility and
        // listener unchanged.
        if (payload.isNotEmpty()) {
            return
        }

        holder.controlMessageText.text =
            context.getString(R.string.message_decryption_error_control_title, item.senderName)
        holder.errorLayout?.setVisible(item.inbox)
        // For inbox items a tap on the error text is forwarded to errorLayout's own click handling
        // through performClick; for other items the listener is cleared so a recycled holder stops
        // forwarding. If errorLayout is null, the forwarded tap does nothing.
        if (item.inbox) {
            holder.errorText.setOnClickListener {
                holder.errorLayout?.performClick()
            }
        } else {
            holder.errorText.setOnClickListener(null)
        }
    }
}
