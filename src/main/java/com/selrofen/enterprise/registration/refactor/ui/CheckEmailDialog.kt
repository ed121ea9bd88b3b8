package com.selrofen.enterprise.registration.refactor.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.selrofen.enterprise.R

/**
 * Asks the user to open the verification email sent to the address; the check button has the
 * host ask the server whether the email was verified. The dialog stays until it is cancelled.
 */
class CheckEmailDialog : DialogFragment() {

    /** FPN: a new network's verification email; SSO: a single sign-on account's email. */
    enum class Mode { FPN, SSO }

    interface Callback {
        fun checkIfEmailValidated(mode: Mode)
        fun onEnterCodeManuallyClicked()
    }

    companion object {
        private const val EXTRA_MODE = "mode"
        private const val EXTRA_EMAIL = "email"

        fun create(mode: Mode, email: String): CheckEmailDialog = CheckEmailDialog().apply {
            arguments = bundleOf(EXTRA_MODE to mode.name, EXTRA_EMAIL to email)
        }
    }

    private var callback: Callback? = null

    private val mode: Mode
        get() = arguments?.getString(EXTRA_MODE)?.let { Mode.valueOf(it) } ?: Mode.FPN

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = (parentFragment as? Callback) ?: (context as? Callback)
    }

    override fun onDetach() {
        callback = null
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val email = arguments?.getString(EXTRA_EMAIL) ?: ""
        val message = if (mode == Mode.SSO) {
            getString(R.string.newonboarding_check_email_sso_description, email)
        } else {
            getString(R.string.newonboarding_check_email_description, email)
        }
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(getString(R.string.newonboarding_check_email_title))
            .setMessage(message)
            .setPositiveButton(getString(R.string.dialog_button_continue), null)
            .setNegativeButton(getString(R.string.dialog_button_cancel), null)
            .create()
        // The check button leaves the dialog open, so the user can check again after verifying.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                callback?.checkIfEmailValidated(mode)
            }
        }
        return dialog
    }
}
