/*
 * Asks an existing user for their password and hands it to the host's Callback as a new-device
 * password. The only check is that the field is not empty; that check shows a checkmark and
 * enables submit. The forgot-password button opens ForgotPasswordDialog as a child fragment. This
 * fragment implements that dialog's Callback, closes the dialog and forwards the request to the
 * host.
 */
package com.selrofen.enterprise.registration.refactor.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.registration.refactor.ui.pro.ForgotPasswordDialog
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.views.SecureTextInputLayout

class PasswordInputFragment : BaseFragment(), ForgotPasswordDialog.Callback {

    /**
     * The host context must implement this for either submit or forgot-password events to go
     * anywhere; onAttach sets it only in that case.
     */
    interface Callback {
        fun onForgotPasswordClicked()
        fun onSubmitNewDevicePasswordClicked(password: String)
    }

    private var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pro_password_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setActivityToolbar may return null, so each call below is null-safe and is skipped in
        // that case.
        setActivityToolbar(view.findViewById(R.id.toolbar)).apply {
            this?.title = getString(R.string.registration_title_enter_password)
            this?.setHomeButtonEnabled(true)
            this?.setDisplayShowHomeEnabled(true)
            this?.setDisplayHomeAsUpEnabled(true)
        }
        val username = arguments?.getString(EXTRA_USERNAME, "")
        requireView().findViewById<TextView>(R.id.header).text = getString(R.string.registration_title_welcome_user, username)
        val passwordInput: AppCompatEditText = requireView().findViewById(R.id.passwordInput)
        // Each edit clears the error shown under the field before validating again, so an old
        // server error disappears as soon as the user types.
        passwordInput.addTextChangedListener(KTextWatcher().apply {
            afterTextChanged {
                // Clear error when user starts typing additional characters
                clearError()
                validatePassword(it!!.toString())
            }
        })
        // Keyboard Done submits only while the button is enabled, which means the field is
        // non-empty; otherwise false lets the default action run.
        passwordInput.setOnEditorActionListener { v, actionId, event ->
            val submitButton: Button = requireView().findViewById(R.id.submitButton)
            if (actionId == EditorInfo.IME_ACTION_DONE && submitButton.isEnabled) {
                submitButton.performClick()
                true
            } else {
                false
            }
        }
        passwordInput.hideKeyboardOnFocusChange()
        // Sends the typed text exactly as entered.
        requireView().findViewById<Button>(R.id.submitButton).setOnClickListener {
            dismissKeyboard()
            callback?.onSubmitNewDevicePasswordClicked(passwordInput.text.toString())
        }
        requireView().findViewById<SelrofenTextButton>(R.id.forgotPasswordButton).setOnClickListener {
            // The dialog is added with childFragmentManager and tagged with its class name; its
            // choice comes back through onForgotPasswordClicked below.
            ForgotPasswordDialog.create().show(childFragmentManager, ForgotPasswordDialog::class.simpleName)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
        }
    }

    override fun showError(errorMessage: String) {
        requireView().findViewById<SecureTextInputLayout>(R.id.passwordInputLayout).error = errorMessage
    }

    override fun clearError() {
        requireView().findViewById<SecureTextInputLayout>(R.id.passwordInputLayout).error = null
    }

    /**
     * Any non-empty text counts as valid; no password requirements are checked here.
     */
    private fun validatePassword(password: String) {
        val validPassword = password.isNotEmpty()
        if (validPassword) {
            requireView().findViewById<AppCompatEditText>(R.id.passwordInput).setCompoundDrawablesWithIntrinsicBounds(null, null, validCheckmark, null)
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.passwordInput).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Enable submit button if the password field is not empty
        requireView().findViewById<Button>(R.id.submitButton).isEnabled = validPassword
    }

    /**
     * Built on first use, after the view and context exist, and reused for every later checkmark.
     */
    private val validCheckmark: Drawable by lazy {
        ViewUtil.getDrawable(
            requireContext(),
            R.drawable.ic_check_mark,
            R.color.registration_color_accent
        )
    }

    /**
     * Closes the dialog first, then tells the host, which may happen even when no host Callback is
     * attached.
     */
    override fun onForgotPasswordClicked(forgotPasswordDialog: ForgotPasswordDialog) {
        forgotPasswordDialog.dismiss()
        callback?.onForgotPasswordClicked()
    }

    companion object {

        /**
         * Stores the username that onViewCreated shows in the welcome header.
         */
        fun create(username: String): PasswordInputFragment {
            return PasswordInputFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_USERNAME, username)
                }
            }
        }

        private const val EXTRA_USERNAME: String = "username"
    }
}
