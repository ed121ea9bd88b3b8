/*
 * Onboarding screen where the user types a recovery key for the email passed in the fragment
 * arguments. The fragment builds the content view, sends the key to codeViewModel from the main
 * button or the keyboard Done action, and sends taps on the reset link to the view model. The view
 * model answers with OnboardingRecoverCodeState through onViewStateChange, which syncs the field
 * text, loading, enabled and error state, and opens either a password-change error dialog or a
 * reset-account confirmation. Dialog button taps are reported back through
 * onPasswordChangeErrorShown or onResetAccountDialogShown.
 */
package com.selrofen.enterprise.newonboarding.recovercode

import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.updateTalkbackText
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil

class OnboardingRecoverCodeFragment : BaseNewOnboardingFragment<OnboardingRecoverCodeState>() {

    /**
     * Scoped to this fragment by viewModels(), so the same instance survives configuration changes
     * while the fragment lives.
     */
    private val codeViewModel: OnboardingRecoverCodeViewModel by viewModels()

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingRecoverCodeState> {
        return codeViewModel
    }

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        // requireArguments throws when no Bundle was set, so the fragment must be created through
        // newInstance; a Bundle without the key yields an empty email.
        val email: String = requireArguments().getString(EMAIL_ARG) ?: ""

        val root = inflater.inflate(R.layout.fragment_onboarding_recover_code, container, false)
        ViewCompat.setAccessibilityHeading(root.findViewById(R.id.titleTextView), true)
        root.findViewById<TextInputLayout>(R.id.keyInputLayout).updateTalkbackText(getString(R.string.accessibility_newonboarding_recover_code))
        root.findViewById<TextInputEditText>(R.id.keyInput).hideKeyboardOnFocusChange()
        // Assigning the array replaces any filters the layout set, so only the no-spaces filter
        // applies.
        root.findViewById<TextInputEditText>(R.id.keyInput).filters = arrayOf(SelrofenEnterpriseUtil.getNoSpacesInputFilter())
        // The keyboard Done action takes the same path as tapping the main button, ending in
        // onMainButtonClicked.
        SelrofenEnterpriseUtil.attachEditTextDoneListener(root.findViewById<TextInputEditText>(R.id.keyInput)) {
            clickMainButton()
            true
        }

        root.findViewById<TextView>(R.id.descriptionTextView).text = formatDescription(email)
        root.findViewById<TextView>(R.id.missingKeyLink).apply {
            text = formatResetLink()
            // Without LinkMovementMethod, taps never reach the ClickableSpan; the ViewCompat call
            // also exposes the span to accessibility services.
            movementMethod = LinkMovementMethod.getInstance()
            ViewCompat.enableAccessibleClickableSpanSupport(this)
        }

        return root
    }

    override fun onViewStateChange(newState: OnboardingRecoverCodeState) {
        contentView?.apply {
            // Update text if different
            if (newState.key != findViewById<TextInputEditText>(R.id.keyInput).text.toString()) {
                // The cursor is read before setText moves it and is then clamped to the new
                // length. For example, a cursor at 8 with a new key "abc" becomes setSelection(3).
                // A value of -1 means no selection, and restoring is skipped.
                val selection = findViewById<TextInputLayout>(R.id.keyInputLayout).findViewById<TextInputEditText>(R.id.keyInput).selectionStart
                findViewById<TextInputEditText>(R.id.keyInput).setText(newState.key)
                if (selection >= 0) {
                    findViewById<TextInputEditText>(R.id.keyInput).setSelection(minOf(selection, newState.key.length))
                }
            }

            // update loading
            setMainButtonLoading(newState.loading)
            // The field stays locked while a recover request or an account reset is in progress.
            findViewById<TextInputLayout>(R.id.keyInputLayout).isEnabled = !newState.loading && !newState.resetting

            // A null or blank error hides the error line. Any other text is shown as the field's
            // error.
            if (newState.error.isNullOrBlank()) {
                findViewById<TextInputLayout>(R.id.keyInputLayout).isErrorEnabled = false
            } else {
                findViewById<TextInputLayout>(R.id.keyInputLayout).error = newState.error
            }
        }

        // When both flags are set, only the password-change dialog is shown for this state.
        if (newState.showPasswordChangeError) {
            showPasswordChangeErrorDialog()
        } else if (newState.showResetAccountDialog) {
            showResetAccountDialog()
        }
    }

    private fun formatDescription(email: String): Spanned {
        val description = requireActivity().getString(R.string.newonboarding_recover_code_description, email)
        // The last occurrence is bolded, so email text that also appears earlier in the template
        // is left plain.
        val boldStart = description.lastIndexOf(email)
        val descriptionSpan = StyleSpan(Typeface.BOLD)
        return SpannableString(description).apply { setSpan(descriptionSpan, boldStart, boldStart + email.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
    }

    private fun formatResetLink(): Spanned {
        val buttonText = requireActivity().getString(R.string.newonboarding_recover_code_reset_account_button)
        val text = requireActivity().getString(R.string.newonboarding_recover_code_missing_key, buttonText)
        // As in formatDescription, only the last occurrence of the button text becomes clickable.
        val linkStart = text.lastIndexOf(buttonText)

        val clickable: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The tap only informs the view model. The confirmation dialog appears later, when
                // a state arrives with showResetAccountDialog set.
                codeViewModel.onResetAccountClicked()
            }
        }

        val spanString = SpannableString(text)
        spanString.setSpan(clickable, linkStart, linkStart + buttonText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spanString
    }

    override fun getMainButtonStyle(): MainButtonStyle = MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText(): String = requireContext().getString(R.string.newonboarding_recover_code_main_button)

    override fun onMainButtonClicked() {
        // If the content view is gone, an empty key is sent to the view model.
        val key = contentView?.findViewById<TextInputEditText>(R.id.keyInput)?.text?.toString() ?: ""
        codeViewModel.onRecoverClicked(key)
    }

    override fun getToolbarTitle(): String {
        return requireContext().getString(R.string.newonboarding_recover_code_title)
    }

    override fun showToolbar(): Boolean {
        return true
    }

    private fun showPasswordChangeErrorDialog() {
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            codeViewModel.onPasswordChangeErrorShown()
        }

        showAlertDialog(
            title = requireContext().getString(R.string.dialog_title_error),
            message = requireContext().getString(R.string.msg_password_changed_externally),
            positiveClickListener = listener,
            positiveText = requireContext().getString(R.string.dialog_button_ok)
        )
    }

    private fun showResetAccountDialog() {
        val listener = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            // One listener serves both buttons, so the view model gets true only for Reset
            // (BUTTON_POSITIVE) and false for Cancel.
            codeViewModel.onResetAccountDialogShown(if (which == DialogInterface.BUTTON_POSITIVE) true else false)
        }

        showAlert(
            title = getString(R.string.dialog_title_reset_your_account),
            message = getString(R.string.registration_master_key_reset_warning),
            positiveClickListener = listener,
            positiveText = getString(R.string.dialog_button_reset),
            negativeClickListener = listener,
            negativeText = getString(R.string.dialog_button_cancel)
        )
    }

    companion object {
        private const val EMAIL_ARG = "email_arg"
        /**
         * The email is stored under EMAIL_ARG, which inflateContentView reads back.
         */
        fun newInstance(email: String) = OnboardingRecoverCodeFragment().apply { arguments = bundleOf(EMAIL_ARG to email) }
    }
}
