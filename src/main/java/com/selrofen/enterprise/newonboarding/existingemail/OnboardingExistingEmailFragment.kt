/*
 * Drives the existing-email step of onboarding. It inflates the password form, wires the password
 * field, the forgot-password button and the terms text, and forwards each user action to
 * OnboardingExistingEmailViewModel. The view model sends OnboardingExistingEmailState back through
 * onViewStateChange. That method redraws the welcome message, loading state and password error,
 * and turns the timeout and other-network flags into a toast or a dialog. Both of those outcomes
 * end by calling resetRegistration.
 */
package com.selrofen.enterprise.newonboarding.existingemail

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.updateTalkbackText
import kotlinx.android.synthetic.main.fragment_onboarding_existing_email.view.*

class OnboardingExistingEmailFragment :
    BaseNewOnboardingFragment<OnboardingExistingEmailState>() {
    companion object {
        /**
         * The email defaults to an empty string and is stored in the arguments under the
         * "EmailArg" key, so it survives fragment recreation.
         */
        fun newInstance(email: String = "") = OnboardingExistingEmailFragment().apply {
            arguments = bundleOf("EmailArg" to email)
        }
    }

    private val existingEmailViewModel: OnboardingExistingEmailViewModel by viewModels()

    override fun inflateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val content = inflater.inflate(R.layout.fragment_onboarding_existing_email, container, false)
        ViewCompat.setAccessibilityHeading(content.titleTextView, true)
        content.passwordInputLayout.updateTalkbackText(getString(R.string.accessibility_newonboarding_password))
        content.passwordInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // A null Editable is sent as "", so the view model always receives a non-null
                // password on every edit.
                existingEmailViewModel.onPasswordTextChange(s?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        content.passwordInput.hideKeyboardOnFocusChange()
        // The keyboard's done action submits the form the same way as tapping the main button.
        SelrofenEnterpriseUtil.attachEditTextDoneListener(content.passwordInput) {
            clickMainButton()
            true
        }
        content.forgotPasswordButton.setOnClickListener {
            existingEmailViewModel.onForgotPasswordClick()
        }
        content.agreementTextView.apply {
            text = SelrofenEnterpriseUtil.formatAWSTermsOfUse(requireContext())
            movementMethod = LinkMovementMethod.getInstance()
        }
        return content
    }

    override fun getToolbarTitle(): String = resources.getString(R.string.newonboarding_existing_email_title)

    override fun getMainButtonStyle(): MainButtonStyle = MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText(): String = resources.getString(R.string.newonboarding_existing_email_main_button)

    override fun onMainButtonClicked() {
        // Reads the live field text rather than the password held in state. If the content view is
        // gone, "" is submitted.
        val password = contentView?.passwordInput?.text?.toString() ?: ""
        existingEmailViewModel.onContinueClicked(password)
    }

    override fun onViewStateChange(newState: OnboardingExistingEmailState) {
        // The password field is disabled while loading, so its text cannot change during a
        // request.
        setMainButtonLoading(newState.loading)

        contentView?.welcomeMessage?.text = getString(R.string.newonboarding_existing_email_message, newState.email)

        contentView?.passwordInputLayout?.isEnabled = !newState.loading
        // A null, empty or whitespace-only error such as "  " turns error display off. Any other
        // text is shown under the field.
        if (newState.passwordError.isNullOrBlank()) {
            contentView?.passwordInputLayout?.isErrorEnabled = false
        } else {
            contentView?.passwordInputLayout?.error = newState.passwordError
        }

        // Both flags can fire in one update. errorMessage must be non-null whenever either flag is
        // true, because !! throws otherwise.
        if (newState.registrationTimedOut) handleRegistrationTimedOut(newState.errorMessage!!)
        if (newState.showRegisteredOtherNetworkDialog) showRegisteredOtherNetworkDialog(newState.errorMessage!!)
    }

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingExistingEmailState> =
        existingEmailViewModel

    private fun handleRegistrationTimedOut(errorMessage: String) {
        showToast(errorMessage)
        existingEmailViewModel.resetRegistration()
    }

    private fun showRegisteredOtherNetworkDialog(errorMessage: String) {
        // The dialog is not cancelable, so registration is reset only when OK is pressed.
        showAlertDialog(
            getString(R.string.dialog_title_error),
            errorMessage,
            false,
            getString(R.string.dialog_button_ok),
            { _, _ ->
                existingEmailViewModel.resetRegistration()
            }
        )
    }

    override fun showToolbar(): Boolean = true
}
