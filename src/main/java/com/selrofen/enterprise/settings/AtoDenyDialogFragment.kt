package com.selrofen.enterprise.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R

/**
 * Shown when the user did not make a sign-in attempt: the new device gets no code, and the user
 * is advised to change the password.
 */
class AtoDenyDialogFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): AtoDenyDialogFragment = AtoDenyDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.dialog_title_ato_denied))
            .setMessage(getString(R.string.dialog_message_ato_denied))
            .setPositiveButton(getString(R.string.dialog_button_ok)) { _, _ -> dismiss() }
            .create()
    }
}
