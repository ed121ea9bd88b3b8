package com.selrofen.enterprise.registration.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.util.AppResetReason

/**
 * Confirms a forgotten password: a password can only be reset by setting the app up again, so
 * the reset button resets the application; cancel only closes the dialog.
 */
class ForgotPasswordConfirmationDialog : BaseRegistrationDialog() {

    companion object {
        fun newInstance(): ForgotPasswordConfirmationDialog = ForgotPasswordConfirmationDialog()
    }

    override fun initializeUI(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        val view = layoutInflater.inflate(R.layout.fragment_registration_forgot_password, parent, false)
        val appName = getString(R.string.app_name)
        view.findViewById<TextView>(R.id.titleText)?.text = getString(R.string.registration_me_forgot_password_title)
        view.findViewById<TextView>(R.id.instructions)?.text = getString(R.string.registration_me_forgot_password_message, appName)
        view.findViewById<Button>(R.id.cancelButton).setOnClickListener {
            dismiss()
        }
        view.findViewById<Button>(R.id.resetAccountButton).setOnClickListener {
            dismiss()
            (requireContext().applicationContext as App).resetApp(AppResetReason.USER_RESET, true)
        }
        return view
    }
}
