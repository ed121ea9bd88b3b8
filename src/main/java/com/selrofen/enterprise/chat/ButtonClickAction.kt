/*
 * Serves as a no-argument click callback that reads the presenter's view only when invoked, so a
 * null view turns either branch into a no-op.
 */
package com.selrofen.enterprise.chat

import com.selrofen.enterprise.util.isSelrofenGuestShare
import com.selrofen.proto.MessageProto

// Either shares a guest invite or opens the button's URL
internal class ButtonClickAction(
    private val button: MessageProto.MessageBody.Text.ButtonMsg.Button,
    private val presenter: ConversationPresenter
) : () -> Unit {
    override fun invoke() {
        val clickedView = presenter.view
        if (button.urlButton.isSelrofenGuestShare()) {
            // Needs an active session, because the `!!` throws without one.
            clickedView?.shareSelrofenGuestInvite(presenter.sessionManager.activeSession!!.username)
        } else {
            clickedView?.navigateToUrl(button.urlButton.url, true)
        }
    }
}
