/*
 * Builds an AlertDialog and sets the positive button's click listener in the show listener, which
 * replaces the default handler, so continue does not close the dialog by itself. The callback is
 * the parent fragment when it implements Callback, otherwise the host context; the host then opens
 * the new-device sign-in and dismisses. Cancel keeps the default handler and closes the dialog.
 */
package com.selrofen.enterprise.registration.refactor.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R

/**
 * Tells the user the email already has an account; continue hands over to the host, which opens
 * the sign-in of a new device and dismisses this dialog.
 */
class AccountAlreadyExistsDialog : DialogFragment() {

    interface Callback {
        fun onContinueToNewDeviceLoginClicked(accountAlreadyExistsDialog: AccountAlreadyExistsDialog)
    }

    companion object {
        fun create(): AccountAlreadyExistsDialog = AccountAlreadyExistsDialog()
    }

    private var callback: Callback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is preferred, so a dialog shown from a fragment reaches that
        // fragment before the activity.
        callback = (parentFragment as? Callback) ?: (context as? Callback)
    }

    override fun onDetach() {
        // Cleared before super, so no click after detach reaches the old host.
        callback = null
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.dialog_title_account_already_exists))
            .setMessage(getString(R.string.dialog_message_account_already_exists, getString(R.string.app_name)))
            .setPositiveButton(getString(R.string.dialog_button_continue), null)
            .setNegativeButton(getString(R.string.dialog_button_cancel), null)
            .create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // The callback returns Unit, which is not null, so dismiss runs only when there is
                // no callback; without one, continue just closes the dialog.
                callback?.onContinueToNewDeviceLoginClicked(this) ?: dismiss()
            }
        }
        return dialog
    }
}
