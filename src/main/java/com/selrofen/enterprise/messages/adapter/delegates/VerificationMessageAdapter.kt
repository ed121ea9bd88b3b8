/*
 * Delegate adapter that creates and binds verification message rows for a MessageAdapter.
 * onCreateViewHolder builds a holder from the configured layout, which defaults to
 * layout_message_verification. onBindViewHolder copies the model's message into the holder's text
 * view.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.VerificationMessageModel
import com.selrofen.enterprise.messages.viewholder.VerificationMessageViewHolder

class VerificationMessageAdapter(
    val messageAdapter: MessageAdapter,
    private val contentLayout: Int = R.layout.layout_message_verification
) :
    DelegateAdapter<VerificationMessageViewHolder, VerificationMessageModel>(messageAdapter) {

    override fun onCreateViewHolder(parent: ViewGroup) =
        VerificationMessageViewHolder(parent, contentLayout)

    override fun onBindViewHolder(
        holder: VerificationMessageViewHolder,
        item: VerificationMessageModel,
        payload: List<Any>
    ) {
        // A non-empty payload marks a partial update. The text is set only on a full bind, so a
        // partial rebind leaves the shown text as it is.
        if (payload.isEmpty()) {
            holder.verificationMessageText.text = item.verificationMessage
        }
    }
}
