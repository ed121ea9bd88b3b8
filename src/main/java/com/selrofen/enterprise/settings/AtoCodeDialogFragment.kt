/*
 * Displays a verification code handed to newInstance, which stores it in the fragment's arguments
 * bundle. onCreateDialog reads it back when the dialog is built, so the code still shows after the
 * system recreates the fragment.
 */
package com.selrofen.enterprise.settings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R

/**
 * Shows the account-takeover verification code the user enters on the new device.
 */
class AtoCodeDialogFragment : DialogFragment() {

    companion object {
        private const val EXTRA_CODE = "atoCode"

        @JvmStatic
        fun newInstance(code: String?): AtoCodeDialogFragment = AtoCodeDialogFragment().apply {
            // A null code is stored as it is and shows up as empty text in the dialog.
            arguments = bundleOf(EXTRA_CODE to code)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Inflated without a parent, because the AlertDialog attaches the view itself through
        // setView.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_ato_code, null, false)
        view.findViewById<TextView>(R.id.ato_code).text = arguments?.getString(EXTRA_CODE) ?: ""
        view.findViewById<TextView>(R.id.ato_code_message).text =
            getString(R.string.dialog_message_ato_code, getString(R.string.app_name))
        return AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.dialog_title_ato_code))
            .setView(view)
            .setPositiveButton(getString(R.string.dialog_button_ok)) { _, _ -> dismiss() }
            .create()
    }
}
