/*
 * On an upload event, closes the presenter's reply or edit view when either targets the outbox
 * message's srvMsgID; nothing happens while no view is attached.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.messaging.upload.UploadMessageService

internal class MessageListPresenterUploadEventAction(
  private val event: UploadMessageService.Event,
  private val presenter: MessageListPresenter<*>
) : () -> Unit {
  override fun invoke() {
    if (event.outbox.srvMsgID == presenter.replyMessageID) {
      presenter.view?.dismissReplyView()
    }
    if (event.outbox.srvMsgID == presenter.editMessageID) {
      presenter.view?.dismissEditView()
    }
    // Options are dismissed by the outbox message's id, not srvMsgID, whatever the two checks
    // found.
    presenter.view?.dismissMessageOptions(event.outbox.id)
  }
}
