/*
 * Shows an onboarding screen where the user enters an invite code, and hands the entered text to
 * the view model. The inflated view gets a twelve-dash placeholder and input filters. Each edit is
 * reported to the view model. The main button and the keyboard Done action both submit the code.
 * The view model pushes each new OnboardingInviteCodeState into onViewStateChange, which redraws
 * the bolded email description and the loading state. It shows an error either inline or as a
 * dialog, and the dialog's OK button resets registration.
 */
package com.selrofen.enterprise.newonboarding.invitecode

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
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
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.updateTalkbackText
import com.selrofen.enterprise.views.SecureTextInputLayout

class OnboardingInviteCodeFragment : BaseNewOnboardingFragment<OnboardingInviteCodeState>() {

    companion object {
        /**
         * Only sets how many dashes the placeholder shows; nothing here caps the length of the
         * input.
         */
        private const val VERIFICATION_CODE_CHARACTERS = 12

        /**
         * The email goes into the fragment arguments under "EmailArg", so it is kept when the
         * system recreates the fragment.
         */
        fun newInstance(email: String) = OnboardingInviteCodeFragment().also {
            it.arguments = bundleOf("EmailArg" to email)
        }
    }

    /**
     * Scoped to this fragment and handed to the base class through getFragmentViewModel, so both
     * share one state source.
     */
    private val inviteCodeViewModel: OnboardingInviteCodeViewModel by viewModels()

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingInviteCodeState> = inviteCodeViewModel

    override fun inflateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.fragment_onboarding_invite_code,
            container,
            false
        ).apply {
            ViewCompat.setAccessibilityHeading(
                findViewById(R.id.titleTextView),
                true
            )
            // Gives 12 em dashes joined by single spaces (11 spaces, 23 characters), with no
            // leading or trailing space.
            val verificationCodePlaceholder = buildString {
                repeat((0 until VERIFICATION_CODE_CHARACTERS).count()) {
                    if (it > 0) {
                        append(" ")
                    }
                    append("—")
                }
            }
            findViewById<SecureTextInputLayout>(R.id.keyInputLayout).updateTalkbackText(
                getString(R.string.accessibility_newonboarding_enter_invite_code)
            )
            findViewById<SecureTextInputLayout>(R.id.keyInputLayout).placeholderText = verificationCodePlaceholder
            findViewById<TextInputEditText>(R.id.keyInput).hideKeyboardOnFocusChange()
            // Adds to the existing filters instead of replacing them, so any filters set in the
            // layout stay active; the alphanumeric filter comes before AllCaps in the array.
            findViewById<TextInputEditText>(R.id.keyInput).filters =
                findViewById<TextInputEditText>(R.id.keyInput).filters + SelrofenEnterpriseUtil.getAlphaNumericOnlyInputFilter() +
                    InputFilter.AllCaps()
            findViewById<TextInputEditText>(R.id.keyInput).addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // No-op.
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    // No-op.
                }

                // Sends the whole current text after every edit; a null Editable is sent as an
                // empty string.
                override fun afterTextChanged(s: Editable?) {
                    inviteCodeViewModel.onVerifyCodeChange(s?.toString().orEmpty())
                }
            })
            // The keyboard Done action calls clickMainButton, so it follows the same submit path
            // as tapping the button.
            SelrofenEnterpriseUtil.attachEditTextDoneListener(findViewById<TextInputEditText>(R.id.keyInput)) {
                clickMainButton()
                return@attachEditTextDoneListener true
            }
        }
    }

    override fun getToolbarTitle(): String = getString(R.string.newonboarding_invite_code_title)

    override fun getMainButtonStyle(): MainButtonStyle = MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText(): String = getString(R.string.newonboarding_invite_code_main_button)

    /**
     * Reads the field at click time rather than relying on state.key; if contentView is null it
     * submits an empty string.
     */
    override fun onMainButtonClicked() {
        inviteCodeViewModel.onVerifyCodeClicked(
            contentView?.findViewById<TextInputEditText>(R.id.keyInput)?.text?.toString().orEmpty()
        )
    }

    override fun onViewStateChange(newState: OnboardingInviteCodeState) {
        contentView?.apply {
            findViewById<TextView>(R.id.descriptionTextView).text = getDescriptionText(newState.email)
            // Locks the input while a request is loading, so the code can't change under it.
            findViewById<SecureTextInputLayout>(R.id.keyInputLayout).isEnabled = !newState.loading
            setMainButtonLoading(newState.loading)

            // Shows the error inline only when it is non-blank and no dialog is requested;
            // otherwise the inline error is cleared, so a dialog error never also shows under the
            // field.
            if (!newState.keyError.isNullOrBlank() && !newState.showErrorAsDialog) {
                findViewById<SecureTextInputLayout>(R.id.keyInputLayout).error = newState.keyError
            } else {
                findViewById<SecureTextInputLayout>(R.id.keyInputLayout).isErrorEnabled = false
            }
        }

        // Checked on each state emission; the dialog's OK button calls resetRegistration.
        if (newState.showErrorAsDialog && !newState.keyError.isNullOrBlank()) {
            showErrorDialog(newState.isServerError, newState.keyError)
        }
    }

    private fun getDescriptionText(email: String): CharSequence {
        val descriptionText = SpannableString(
            getString(R.string.newonboarding_invite_code_description, email)
        )
        val startIndex = descriptionText.lastIndexOf(email)
        descriptionText.setSpan(
            StyleSpan(Typeface.BOLD),
            startIndex,
            startIndex + email.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return descriptionText
    }

    private fun showErrorDialog(isServerError: Boolean, errorMessage: String) {
        showAlertDialog(
            title = if (isServerError) {
                getString(R.string.multi_region_server_header)
            } else {
                getString(R.string.dialog_title_error)
            },
            message = errorMessage,
            modal = false,
            positiveText = getString(R.string.dialog_button_ok),
            { _, _ ->
                inviteCodeViewModel.resetRegistration()
            }
        )
    }

    override fun showToolbar(): Boolean = true
}
