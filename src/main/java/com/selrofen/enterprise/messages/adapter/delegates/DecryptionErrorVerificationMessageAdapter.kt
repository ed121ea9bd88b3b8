/*
 * Shows a verification-style notice that a sender's message could not be decrypted, with the
 * holder created from a single content layout and no bubble container. Full binds format the title
 * with the sender name and show the error area only for inbox items.
 */
package com.selrofen.enterprise.messages.adapter.delegates

import android.content.Context
import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.messages.adapter.MessageAdapter
import com.selrofen.enterprise.messages.model.DecryptionErrorMessageModel
import com.selrofen.enterprise.messages.viewholder.DecryptionErrorVerificationMessageViewHolder
import com.selrofen.enterprise.util.setVisible

class DecryptionErrorVerificationMessageAdapter(
    messageAdapter: MessageAdapter,
    val context: Context,
    private val contentLayout: Int = R.layout.layout_message_verification_decryption_error
) : DelegateAdapter<DecryptionErrorVerificationMessageViewHolder, DecryptionErrorMessageModel>(messageAdapter) {
    override fun onCreateViewHolder(parent: ViewGroup): DecryptionErrorVerificationMessageViewHolder =
        DecryptionErrorVerificationMessageViewHolder(parent, contentLayout)

    override fun onBindViewHolder(
        holder: DecryptionErrorVerificationMessageViewHolder,
        item: DecryptionErrorMessageModel,
        payload: List<Any>
    ) {
        // A non-empty payload returns early, so partial updates leave the row as it is.
        if (payload.isNotEmpty()) {
            return
        }

        holder.verificationMessageText.text =
            context.getString(R.string.message_decryption_error_verification_title, item.senderName)
        // errorLayout is nullable; when the layout has no such view the visibility step is
        // skipped, and no click handling is set in this adapter.
        holder.errorLayout?.setVisible(item.inbox)
    }
}
