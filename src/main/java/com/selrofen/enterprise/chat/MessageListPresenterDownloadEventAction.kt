/*
 * On a download event, closes the presenter's reply or edit view when either targets the event's
 * message by srvMsgID; nothing happens while no view is attached.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.messaging.MessageDownloadManager

internal class MessageListPresenterDownloadEventAction(
  private val event: MessageDownloadManager.Event,
  private val presenter: MessageListPresenter<*>
) : () -> Unit {
  override fun invoke() {
    if (event.message.srvMsgID == presenter.replyMessageID) {
      presenter.view?.dismissReplyView()
    }
    if (event.message.srvMsgID == presenter.editMessageID) {
      presenter.view?.dismissEditView()
    }
    // Options are dismissed by the message's id, not srvMsgID, whatever the two checks found.
    presenter.view?.dismissMessageOptions(event.message.id)
  }
}
