package com.selrofen.enterprise.registration.refactor.ui.pro

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.dialog.BaseRegistrationDialog

/**
 * Explains that a forgotten password means resetting the account. The reset button goes to the
 * parent fragment (or the activity) through [Callback], which dismisses the dialog; cancel only
 * closes it.
 */
class ForgotPasswordDialog : BaseRegistrationDialog() {

    interface Callback {
        fun onForgotPasswordClicked(forgotPasswordDialog: ForgotPasswordDialog)
    }

    companion object {
        fun create() = ForgotPasswordDialog()
    }

    override fun initializeUI(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.fragment_registration_forgot_password, parent, false)
        view.findViewById<TextView>(R.id.titleText)?.text = getString(R.string.registration_me_forgot_password_title)
        view.findViewById<TextView>(R.id.instructions)?.text =
            getString(R.string.registration_me_forgot_password_message, getString(R.string.app_name))
        view.findViewById<Button>(R.id.cancelButton).setOnClickListener { dismiss() }
        view.findViewById<Button>(R.id.resetAccountButton).setOnClickListener {
            ((parentFragment as? Callback) ?: (activity as? Callback))?.onForgotPasswordClicked(this)
        }
        return view
    }
}
