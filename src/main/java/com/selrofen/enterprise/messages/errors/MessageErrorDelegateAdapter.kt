/*
 * Connects MessageErrorAdapter to MessageErrorViewHolder for MessageError items. It inflates the
 * error row layout and binds each item with the profile click helper and the error click listener
 * given at construction.
 */
package com.selrofen.enterprise.messages.errors

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper

class MessageErrorDelegateAdapter(private val profileClickHelper: UserProfileClickHelper,
                                  private val messageErrorClickListener: MessageErrorClickListener,
                                  adapter: MessageErrorAdapter) : DelegateAdapter<MessageErrorViewHolder, MessageError>(adapter) {


    override fun onCreateViewHolder(parent: ViewGroup): MessageErrorViewHolder {
        return MessageErrorViewHolder(parent.inflate(R.layout.item_message_error))
    }

    /**
     * The payload list is ignored, so each bind redraws the whole error row from the MessageError.
     */
    override fun onBindViewHolder(holder: MessageErrorViewHolder, item: MessageError, payload: List<Any>) {
        holder.bind(item, profileClickHelper, messageErrorClickListener)
    }
}
