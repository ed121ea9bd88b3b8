/*
 * Drives the onboarding screen where the user types a verification code and can request a new code
 * or switch between email and device delivery. The screen is built in inflateContentView. Each
 * edit to the code field is forwarded to atoViewModel, and the main button or the keyboard's done
 * action submits the field's text. onViewStateChange redraws the description, the enabled flags,
 * the error and the switch button from each OnboardingATOState. It also picks at most one
 * follow-up: a timeout toast, an error dialog or an initial code request.
 */
package com.selrofen.enterprise.newonboarding.ato

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.updateTalkbackText
import com.selrofen.enterprise.views.SecureTextInputLayout

class OnboardingATOFragment : BaseNewOnboardingFragment<OnboardingATOState>() {
    private val atoViewModel: OnboardingATOViewModel by viewModels()

    companion object {
        private const val VERIFICATION_CODE_CHARACTERS = 6

        // Stores the three values under the string keys "EmailArg", "PasswordArg" and
        // "EmailModeArg", so any code that reads these arguments must use the same keys.
        fun newInstance(email: String, password: String, emailMode: Boolean) =
            OnboardingATOFragment().apply {
                arguments = bundleOf(
                    Pair("EmailArg", email),
                    Pair("PasswordArg", password),
                    Pair("EmailModeArg", emailMode),
                )
            }
    }

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingATOState> = atoViewModel

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_onboarding_ato, container, false).apply {
            ViewCompat.setAccessibilityHeading(findViewById<TextView>(R.id.titleTextView), true)

            // Placeholder of dashes, one per verification code character
            val verificationCodeHint = buildString {
                // Builds one dash per code character, with a space between dashes but not after
                // the last one. With 6 characters this gives six dashes and five spaces, 11
                // characters in all.
                repeat(VERIFICATION_CODE_CHARACTERS) {
                    if (it > 0) {
                        append(" ")
                    }
                    append("—")
                }
            }
            findViewById<SecureTextInputLayout>(R.id.keyInputLayout).updateTalkbackText(getString(R.string.accessibility_newonboarding_enter_verification_code))
            findViewById<SecureTextInputLayout>(R.id.keyInputLayout).setPlaceholderText(verificationCodeHint)

            findViewById<TextInputEditText>(R.id.keyInput).hideKeyboardOnFocusChange()
            // Assigning a new array replaces any input filters the layout had already set on this
            // field.
            findViewById<TextInputEditText>(R.id.keyInput).filters = arrayOf(SelrofenEnterpriseUtil.getNoSpacesInputFilter())
            findViewById<TextInputEditText>(R.id.keyInput).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // A null Editable becomes an empty string, so the view model always receives a
                    // non-null code.
                    atoViewModel.onVerifyCodeChange(s?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // No-op
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // No-op
                }
            })
            // The keyboard's done action goes through clickMainButton, so submitting from the
            // keyboard follows the same path as tapping the main button.
            SelrofenEnterpriseUtil.attachEditTextDoneListener(findViewById(R.id.keyInput)) {
                clickMainButton()
                true
            }

            findViewById<SelrofenTextButton>(R.id.resendCodeButton).setOnClickListener { atoViewModel.onResendCodeClicked() }
        }
    }

    override fun getToolbarTitle() = getString(R.string.newonboarding_ato_title)

    override fun getMainButtonStyle() = MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText() = getString(R.string.newonboarding_ato_main_button)

    override fun onMainButtonClicked() {
        // Reads the field's current text at click time. If the content view, field or text is
        // missing, it sends an empty string instead.
        atoViewModel.onVerifyCodeClicked(contentView?.findViewById<TextInputEditText>(R.id.keyInput)?.text?.toString() ?: "")
    }

    override fun onViewStateChange(newState: OnboardingATOState) {
        contentView?.apply {
            // Any one of the three busy flags disables the input, the resend button and the switch
            // button. For example, resendingCode true with loading false still locks all three,
            // but the main button shows no loading state.
            val inputDisabled = newState.loading || newState.resendingCode || newState.switchingMode

            findViewById<TextView>(R.id.descriptionTextView).text = getDescriptionText(newState.email, newState.isEmailMode)
            findViewById<SecureTextInputLayout>(R.id.keyInputLayout).isEnabled = inputDisabled.not()
            findViewById<SelrofenTextButton>(R.id.resendCodeButton).isEnabled = inputDisabled.not()
            findViewById<SelrofenTextButton>(R.id.switchModeButton).isEnabled = inputDisabled.not()
            setMainButtonLoading(newState.loading)
            if (newState.isEmailMode) {
                findViewById<SelrofenTextButton>(R.id.switchModeButton).text = getString(R.string.newonboarding_ato_switch_to_device_button)
                // The listener is set again on every state, so the button always switches to the
                // mode opposite the current one.
                findViewById<SelrofenTextButton>(R.id.switchModeButton).setOnClickListener { atoViewModel.onSwitchToDeviceModeClicked() }
            } else {
                findViewById<SelrofenTextButton>(R.id.switchModeButton).text = getString(R.string.newonboarding_ato_switch_to_email_button)
                findViewById<SelrofenTextButton>(R.id.switchModeButton).setOnClickListener { atoViewModel.onSwitchToEmailModeClicked() }
            }

            // A null or blank error turns the error display off. A non-blank error sets it as the
            // layout's error text.
            if (newState.keyError.isNullOrBlank().not()) {
                findViewById<SecureTextInputLayout>(R.id.keyInputLayout).error = newState.keyError
            } else {
                findViewById<SecureTextInputLayout>(R.id.keyInputLayout).isErrorEnabled = false
            }
        }
        // Only the first matching branch runs for a state: timeout first, then the dialog, then
        // the initial code request. Both of the first two branches use !!, so networkError must be
        // non-null whenever their flag is set.
        if (newState.registrationTimedOut) {
            handleRegistrationTimedOut(newState.networkError!!)
        } else if (newState.showRegisteredOtherNetworkDialog) {
            showRegisteredOtherNetworkDialog(newState.networkError!!)
        } else if (newState.sentInitialCode.not()) {
            atoViewModel.onResendCodeClicked()
        }
    }

    private fun getDescriptionText(email: String, isEmailMode: Boolean): CharSequence {
        return if (isEmailMode) {
            SpannableString(getString(R.string.newonboarding_ato_email_description, email)).also {
                // Bolds the last occurrence of the email in the formatted text. If the template
                // text also contains the same string earlier, only the final occurrence is styled.
                val index = it.lastIndexOf(email)
                it.setSpan(StyleSpan(Typeface.BOLD), index, index + email.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } else {
            getString(R.string.newonboarding_ato_sms_description)
        }
    }

    private fun handleRegistrationTimedOut(errorMessage: String) {
        showToast(errorMessage)
        // The toast is shown first, then registration is reset through the view model.
        atoViewModel.resetRegistration()
    }

    private fun showRegisteredOtherNetworkDialog(errorMessage: String) {
        // Only the dialog's OK button resets registration. Until it is pressed, the state that
        // triggered the dialog is left as it is.
        showAlertDialog(
            getString(R.string.dialog_title_error),
            errorMessage,
            true,
            getString(R.string.dialog_button_ok),
            { _, _ ->
                atoViewModel.resetRegistration()
            }
        )
    }

    override fun showToolbar() = true
}
