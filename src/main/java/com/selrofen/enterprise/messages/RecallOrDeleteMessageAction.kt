/*
 * Recalls or deletes the message through the fragment's presenter. The showRecall flag, fixed at
 * construction, picks which one.
 */
package com.selrofen.enterprise.messages

import com.selrofen.enterprise.messages.model.MessageModel

internal class RecallOrDeleteMessageAction(private val showRecall: Boolean,
                                           private val fragment: MessageListFragment<*, *>,
                                           private val message: MessageModel) : () -> Unit {
    override fun invoke() {
        if (showRecall) {
            fragment.presenter.recallMessage(message)
        } else {
            fragment.presenter.deleteMessage(message)
        }
    }
}
