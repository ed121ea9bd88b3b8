/*
 * Consumes a user validator result. It closes the progress dialog on every result, and only a
 * failed result leads to a non-modal alert, built by showErrorAlert with the conversation's room
 * type.
 */
package com.selrofen.enterprise.chat

import android.content.DialogInterface
import com.lanbetro.interfaces.SelrofenConvoInterface
import com.lanbetro.selrofen.SelrofenUserValidator
import com.selrofen.enterprise.chat.ConversationPresenter.ConversationView
import com.selrofen.enterprise.util.showErrorAlert

// Shows the validation error, if any, and leaves the screen once it is dismissed
internal class ValidationErrorHandler(
    private val view: ConversationView,
    private val presenter: ConversationPresenter,
    private val wci: SelrofenConvoInterface
) : (SelrofenUserValidator.UserValidatorResult) -> Unit {
    override fun invoke(validatorResult: SelrofenUserValidator.UserValidatorResult) {
        // Dismissed before the success check so that the progress dialog also goes away on
        // success.
        view.dismissProgressDialog()
        if (!validatorResult.isSuccess) {
            validatorResult.showErrorAlert(
                presenter.context,
                view,
                wci.roomType,
                modal = false,
                clickListener = DialogInterface.OnClickListener { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    // Leaves the screen only after the dialog is dismissed, through its button
                    // listener.
                    view.exitScreen()
                }
            )
        }
    }
}
