/*
 * Handles a failure as an error callback: it logs the throwable, closes the progress dialog, then
 * shows a titled dialog with one OK button.
 */
package com.selrofen.enterprise.chat

import android.content.DialogInterface
import com.selrofen.enterprise.R
import com.selrofen.enterprise.chat.ConversationPresenter.ConversationView
import timber.log.Timber

// Logs a key fetch failure and shows an error dialog that leaves the screen
internal class ErrorAlertHandler(
    private val view: ConversationView,
    private val presenter: ConversationPresenter
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Timber.e(throwable)
        view.dismissProgressDialog()
        // Pressing OK dismisses the dialog and then exits the screen.
        val onClickListener =
            DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
                view.exitScreen()
            }
        // All text comes from the presenter's context, so that context must still be usable when
        // the error arrives.
        view.showAlertDialog(presenter.context.getString(R.string.dialog_title_error),
                presenter.context.getString(R.string.error_verification_fetching_key), true,
                presenter.context.getString(R.string.dialog_button_ok), onClickListener)
    }
}
