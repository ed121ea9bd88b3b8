package com.selrofen.enterprise.settings

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R

/**
 * Asks whether a sign-in on a new device was the user's own. Yes shows the verification code to
 * enter on the new device; no shows the deny advice. The code is never shown without a yes.
 */
class AtoPromptDialogFragment : DialogFragment() {

    companion object {
        private const val EXTRA_CODE = "atoCode"

        @JvmStatic
        fun newInstance(code: String?): AtoPromptDialogFragment = AtoPromptDialogFragment().apply {
            arguments = bundleOf(EXTRA_CODE to code)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.dialog_title_did_you_sign_in))
            .setMessage(getString(R.string.dialog_message_ato_prompt, getString(R.string.app_name)))
            .setPositiveButton(getString(R.string.dialog_button_approve)) { _, _ ->
                AtoCodeDialogFragment.newInstance(arguments?.getString(EXTRA_CODE))
                    .show(parentFragmentManager, "AtoCodeDialogFragment")
            }
            .setNegativeButton(getString(R.string.dialog_button_deny)) { _, _ ->
                AtoDenyDialogFragment.newInstance()
                    .show(parentFragmentManager, "AtoDenyDialogFragment")
            }
            .create()
    }
}
