/*
 * Handles a secure room operation event for the dashboard presenter, acting only when the event's
 * group matches the presenter's pending action. It then clears that pending id, dismisses the
 * progress dialog and, on failure, may show an error.
 */
package com.selrofen.enterprise.dashboard

import com.lanbetro.messaging.SecureRoomManager
import com.lanbetro.selrofen.SelrofenConvo
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.getRoomType

private class SecureRoomEventUpdater(private val event: SecureRoomManager.Event,
                                     private val presenter: DashboardListPresenter
) : () -> Unit {

    override fun invoke() {
        if (event.roomOperation.vGroupID == presenter.pendingActionVGroupID) {
            presenter.pendingActionVGroupID = null
            val errorMessageResId = if (event.success) {
                null
            } else {
                when (event.roomOperation.operation) {
                    // Only failed private property changes get a message: private chat rooms use
                    // the conversation text and other rooms the room text; other failed operations
                    // show no error.
                    SecureRoomManager.Operation.CHANGE_PRIVATE_PROPERTIES -> if (getRoomType(event.roomOperation.vGroupID) === SelrofenConvo.RoomType.PRIVATE_CHAT) {
                        R.string.dialog_message_failed_to_update_convo
                    } else {
                        R.string.dialog_message_failed_to_update_room
                    }
                    else -> {
                        null
                    }
                }
            }
            presenter.view?.let {
                it.dismissProgressDialog()
                errorMessageResId?.let { resId ->
                    it.showError(presenter.context.getString(resId))
                }
            }
        }
    }

}
