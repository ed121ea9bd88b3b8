/*
 * Collects a new password and its confirmation, checks them against the PasswordRequirements
 * passed in through the fragment arguments, and passes the result to the host's Callback.
 * onViewCreated reads the arguments into the passwordRequirements field before any text watcher
 * can fire. Every edit to either field runs validatePasswords, which reads that field.
 * validatePasswords sets a checkmark on each field that passes and enables the submit button only
 * when both pass. The same requirements are also turned into a readable list under the inputs.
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
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.views.SecureTextInputLayout
import com.selrofen.registration.model.PasswordRequirements
import java.util.regex.Pattern

class PasswordCreationFragment : BaseFragment() {

    /**
     * Implemented by the hosting context; onAttach picks it up only when the context implements
     * it.
     */
    interface Callback {
        fun onSubmitNewUserPasswordClicked(password: String)
    }

    /**
     * Stays null if the attaching context does not implement Callback; a submit click then still
     * logs the event and dismisses the keyboard, but nothing receives the password.
     */
    private var callback: Callback? = null

    /**
     * Holds a default instance until onViewCreated replaces it with the parcelable from the
     * arguments.
     */
    private var passwordRequirements: PasswordRequirements = PasswordRequirements()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_password_creation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing arguments bundle or key gives an empty username, so the welcome subheader is
        // still formatted.
        val username = arguments?.getString(EXTRA_USERNAME, "") ?: ""
        // create may store a null parcelable, in which case the default requirements are used.
        passwordRequirements = arguments?.getParcelable(EXTRA_PASSWORD_REQUIREMENTS) ?: PasswordRequirements()
        setActivityToolbar(view.findViewById(R.id.toolbar))?.apply {
            title = getString(R.string.registration_title_choose_password)
        }
        val passwordInput: AppCompatEditText = requireView().findViewById(R.id.passwordInput)
        val passwordConfirmationInput: AppCompatEditText = requireView().findViewById(R.id.passwordConfirmationInput)
        hideKeyboardOnFocusChange(passwordInput, passwordConfirmationInput)
        requireView().findViewById<TextView>(R.id.subheader).text = getString(R.string.registration_title_welcome_user, username)
        // Both watchers re-check both fields, because editing either one can make the confirmation
        // start or stop matching.
        passwordInput.addTextChangedListener(KTextWatcher().apply {
            afterTextChanged {
                // Clear error when user starts typing additional characters
                clearError()
                validatePasswords(passwordInput.text.toString(), passwordConfirmationInput.text.toString())
            }
        })
        passwordConfirmationInput.addTextChangedListener(KTextWatcher().apply {
            afterTextChanged {
                // Clear error when user starts typing additional characters
                clearError()
                validatePasswords(passwordInput.text.toString(), passwordConfirmationInput.text.toString())
            }
        })
        // Keyboard Done acts as a submit only while the button is enabled, that is, while both
        // fields are valid. Returning false leaves the action to the default editor handling.
        passwordConfirmationInput.setOnEditorActionListener { v, actionId, event ->
            val submitButton: Button = requireView().findViewById(R.id.submitButton)
            if (actionId == EditorInfo.IME_ACTION_DONE && submitButton.isEnabled) {
                submitButton.performClick()
                true
            } else {
                false
            }
        }
        // Sends the confirmation text. The button can only be enabled while it equals the
        // password, so either value would be the same here.
        requireView().findViewById<Button>(R.id.submitButton).setOnClickListener {
            val countlyHELogger = getString(R.string.countly_pro_password_set)
            SelrofenAnalytics.logEvent(countlyHELogger)
            dismissKeyboard()
            callback?.onSubmitNewUserPasswordClicked(passwordConfirmationInput.text.toString())
        }
        // Builds one clause per non-zero requirement, each after a comma and a line break and
        // indented by two spaces. For example, minLength 8, uppercase 2 and numbers 1 give the
        // length text, then the uppercase text with an "s" appended, then the numbers text, ending
        // in a period.
        val requirementsBuilder = StringBuilder()
        requirementsBuilder.append(context?.getString(R.string.password_requirements_length, passwordRequirements.minLength))
        if (passwordRequirements.uppercase > 0) {
            requirementsBuilder.appendln(',')
            requirementsBuilder.append("  ")
            requirementsBuilder.append(context?.getString(R.string.password_requirements_uppercase, passwordRequirements.uppercase))
            // The plural "s" is appended after the formatted resource string only when the count
            // is above one.
            if (passwordRequirements.uppercase > 1) {
                requirementsBuilder.append('s')
            }
        }
        if (passwordRequirements.lowercase > 0) {
            requirementsBuilder.appendln(',')
            requirementsBuilder.append("  ")
            requirementsBuilder.append(context?.getString(R.string.password_requirements_lowercase, passwordRequirements.lowercase))
            if (passwordRequirements.lowercase > 1) {
                requirementsBuilder.append('s')
            }
        }
        if (passwordRequirements.numbers > 0) {
            requirementsBuilder.appendln(',')
            requirementsBuilder.append("  ")
            requirementsBuilder.append(context?.getString(R.string.password_requirements_numbers, passwordRequirements.numbers))
            if (passwordRequirements.numbers > 1) {
                requirementsBuilder.append('s')
            }
        }
        if (passwordRequirements.symbols > 0) {
            requirementsBuilder.appendln(',')
            requirementsBuilder.append("  ")
            requirementsBuilder.append(context?.getString(R.string.password_requirements_symbols, passwordRequirements.symbols))
            if (passwordRequirements.symbols > 1) {
                requirementsBuilder.append('s')
            }
        }
        requirementsBuilder.append('.')
        requireView().findViewById<TextView>(R.id.passwordRequirementsText).text = requirementsBuilder.toString()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callback) {
            callback = context
        }
    }

    /**
     * Errors always appear under the confirmation field, not the first password field.
     */
    override fun showError(errorMessage: String) {
        requireView().findViewById<SecureTextInputLayout>(R.id.passwordConfirmationInputLayout).error = errorMessage
    }

    override fun clearError() {
        requireView().findViewById<SecureTextInputLayout>(R.id.passwordConfirmationInputLayout).error = null
    }

    /**
     * The regex is compiled again on every call, and matches() requires the whole password to fit
     * it, not just a part. The confirmation counts as valid only if the password is valid and the
     * two are equal. For example, "abc" typed in both fields with a failing regex gives no
     * checkmarks and leaves submit disabled.
     */
    private fun validatePasswords(password: String, passwordConfirmation: String) {
        // Match regular expression of password requirements
        val passwordRegularExpression = Pattern.compile(passwordRequirements.regex)
        val validPassword: Boolean = passwordRegularExpression.matcher(password).matches()
        if (validPassword) {
            requireView().findViewById<AppCompatEditText>(R.id.passwordInput).setCompoundDrawablesWithIntrinsicBounds(null, null, validCheckmark, null)
        } else {
            // Passing resource id 0 for every side removes any checkmark shown earlier.
            requireView().findViewById<AppCompatEditText>(R.id.passwordInput).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Check if password and password confirmation values are equal
        val validPasswordConfirmation: Boolean = (validPassword && passwordConfirmation.contentEquals(password))
        if (validPasswordConfirmation) {
            requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmationInput).setCompoundDrawablesWithIntrinsicBounds(null, null, validCheckmark, null)
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmationInput).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Enable submit button if both the password and password confirmation are valid
        requireView().findViewById<Button>(R.id.submitButton).isEnabled = validPassword && validPasswordConfirmation
    }

    /**
     * Created on the first successful match, since it needs a context. The same Drawable instance
     * is then set on both inputs.
     */
    private val validCheckmark: Drawable by lazy {
        ViewUtil.getDrawable(
            requireContext(),
            R.drawable.ic_check_mark,
            R.color.registration_color_accent
        )
    }

    companion object {

        /**
         * Use this to build the fragment, because onViewCreated reads its username and
         * requirements only from these arguments.
         */
        fun create(username: String, passwordRequirements: PasswordRequirements? = null): PasswordCreationFragment {
            return PasswordCreationFragment().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_USERNAME, username)
                    putParcelable(EXTRA_PASSWORD_REQUIREMENTS, passwordRequirements)
                }
            }
        }

        /**
         * These keys are shared by create and onViewCreated, so changing one side alone would lose
         * the value.
         */
        private const val EXTRA_USERNAME: String = "username"
        private const val EXTRA_PASSWORD_REQUIREMENTS: String = "passwordRequirements"
    }
}
