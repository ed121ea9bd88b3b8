/*
 * Decides what happens when a message's info is requested. A message that failed because of a
 * suspension gets an alert explaining the failure. Any other message opens the message info
 * screen.
 */
package com.selrofen.enterprise.messages

import android.content.DialogInterface
import com.selrofen.enterprise.messages.info.MessageInfoActivity
import com.selrofen.enterprise.messages.model.FailState
import com.selrofen.enterprise.messages.model.MessageModel

internal class MessageInfoOrSuspensionAction(private val message: MessageModel,
                                             private val fragment: MessageListFragment<*, *>) : () -> Unit {
    override fun invoke() {
        // Only the suspended fail state gets the alert; every other state, including no failure,
        // opens the info screen.
        if (message.failState == FailState.SuspendedError) {
            fragment.showAlertDialog(
                    "",
                    fragment.getString(com.selrofen.enterprise.R.string.error_message_failed_due_suspension),
                    true,
                    fragment.getString(com.selrofen.enterprise.R.string.dialog_button_ok),
                    DialogInterface.OnClickListener { di, _ -> di.dismiss()}
            )
        } else {
            // When the fragment is detached its activity is null, and nothing is started.
            fragment.activity?.let { MessageInfoActivity.start(it, message.id) }
        }
    }
}
