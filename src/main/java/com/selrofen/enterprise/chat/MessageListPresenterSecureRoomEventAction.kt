/*
 * Closes the presenter's reply or edit view when either targets this message's srvMsgID, then
 * dismisses its options by id; all calls are skipped without a view.
 */
package com.selrofen.enterprise.chat

import com.lanbetro.interfaces.SelrofenMessageInterface

internal class MessageListPresenterSecureRoomEventAction(
  private val wmi: SelrofenMessageInterface,
  private val presenter: MessageListPresenter<*>
) : () -> Unit {
  override fun invoke() {
    if (wmi.srvMsgID == presenter.replyMessageID) {
      presenter.view?.dismissReplyView()
    }
    if (wmi.srvMsgID == presenter.editMessageID) {
      presenter.view?.dismissEditView()
    }
    presenter.view?.dismissMessageOptions(wmi.id)
  }
}
