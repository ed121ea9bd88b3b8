/*
 * Binds MessageError items into the message info list. It inflates item_message_error and passes
 * each error to MessageErrorViewHolder, along with the profile click helper, the error click
 * listener and the owning adapter's guest mode flag.
 */
package com.selrofen.enterprise.messages.info

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.util.helpers.UserProfileClickHelper
import com.selrofen.enterprise.util.inflate

class MessageErrorDelegateAdapter(
    private val profileClickHelper: UserProfileClickHelper,
    private val messageErrorClickListener: MessageErrorClickListener,
    private val infoAdapter: MessageInfoAdapter
) : DelegateAdapter<MessageErrorViewHolder, MessageError>(infoAdapter) {
    override fun onCreateViewHolder(parent: ViewGroup): MessageErrorViewHolder =
        MessageErrorViewHolder(parent.inflate(R.layout.item_message_error))

    override fun onBindViewHolder(holder: MessageErrorViewHolder, item: MessageError, payload: List<Any>) {
        // isGuestMode is read from the adapter on every bind. Rows bound after it changes get the
        // new value, but rows already on screen keep the old one until they are rebound.
        holder.bind(item, profileClickHelper, messageErrorClickListener, infoAdapter.isGuestMode)
    }
}
