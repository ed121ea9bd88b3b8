/*
 * Lets the user choose a password and type it again to confirm it, as one step of registration.
 * Every edit to either field reruns validateInputs, which checks the chosen password against a
 * pattern from the device configuration. It then updates check-mark icons, shows or hides a
 * requirements list and enables the submit button. Submitting, by the button or the keyboard's
 * Done action, copies the provisioned user details and the chosen password into a
 * RegistrationDetails and passes it to registration.registerUserLegacy.
 */
package com.selrofen.enterprise.registration.pro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.EditorInfo

import com.lanbetro.SelrofenCore
import com.lanbetro.config.SelrofenServerConfiguration
import com.lanbetro.registration.RegistrationDetails
import com.selrofen.enterprise.R
import com.selrofen.enterprise.registration.BaseRegistrationFragment
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange

import kotlinx.android.synthetic.main.fragment_registration_password_select.*

import java.util.regex.Pattern

class PasswordSelectFragment : BaseRegistrationFragment() {

    /**
     * Read once when the fragment is constructed, so the regex and the requirement counts stay
     * fixed for this instance's lifetime.
     */
    private val config: SelrofenServerConfiguration = SelrofenCore.getDeviceConfig()
    /**
     * Compiled at field initialisation. Validation uses matches(), so the whole password must fit
     * the pattern, not just a substring of it.
     */
    private val passwordRegex: Pattern = Pattern.compile(config.passwordRegex)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_registration_password_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both fields share one validation routine, because an edit to either one can change
        // whether the passwords match and whether submit is allowed.
        choosePasswordInput.addTextChangedListener(KTextWatcher().apply { afterTextChanged { validateInputs() } })
        confirmPasswordInput.addTextChangedListener(KTextWatcher().apply { afterTextChanged { validateInputs() } })
        // Done on the confirm field submits only when the button is enabled. Returning false
        // otherwise leaves the action to the default handling.
        confirmPasswordInput.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    if (submitButton.isEnabled) {
                        submitButton.performClick()
                        true
                    } else {
                        false
                    }
                }
                else -> {
                    false
                }
            }
        }
        submitButton.setOnClickListener {
            handleSubmitClicked()
        }

        // Sets the icons, requirements text and button state from whatever the fields hold when
        // the view is created.
        validateInputs()
        hideKeyboardOnFocusChange(choosePasswordInput, confirmPasswordInput)
    }

    override fun handleFragmentBackButtonClicked() {
        // Back is handled by resetting the router instead of returning to a previous step.
        router.reset()
    }

    override fun showError(errorMessage: String) {
        errorText.text = errorMessage
        // Focus plus an explicit focus accessibility event make screen readers announce the new
        // error.
        errorText.requestFocus()
        errorText.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    override fun clearError() {
        errorText.text = null
    }

    private fun validateInputs() {
        // Each edit clears any earlier error, so a failure message from a previous submit
        // disappears as soon as the user types.
        clearError()
        val chosenPassword = choosePasswordInput.text.toString()
        val chosenPasswordValid = passwordRegex.matcher(chosenPassword).matches()
        if (chosenPasswordValid) {
            choosePasswordInput.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ViewUtil.getDrawable(requireContext(), R.drawable.ic_check_mark, R.color.registration_s1),
                null
            )
        } else {
            // Zero resource IDs remove every compound drawable, which hides the check mark.
            choosePasswordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        showPasswordRequirements(chosenPasswordValid)

        val confirmPassword = confirmPasswordInput.text.toString()
        // The confirm field is valid only when the chosen password is valid, validatePassword
        // accepts the confirm text and both strings are equal. For example, "Abc12345" and
        // "Abc12346" leave it false.
        val confirmPasswordValid = chosenPasswordValid && validatePassword(confirmPassword) && chosenPassword == confirmPassword
        if (confirmPasswordValid) {
            confirmPasswordInput.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ViewUtil.getDrawable(requireContext(), R.drawable.ic_check_mark, R.color.registration_s1),
                null
            )
        } else {
            confirmPasswordInput.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }

        submitButton.isEnabled = chosenPasswordValid && confirmPasswordValid
    }

    /**
     * Lists each nonzero requirement on its own indented line, adding 's' when its count exceeds
     * 1. For example, min length 8 and uppercase 2 give the length string, then ",", a line break,
     * two spaces, the uppercase string and "s", then ".".
     */
    private fun showPasswordRequirements(newValid: Boolean) = with(password_requirements) {
        if (newValid) {
            visibility = View.GONE
        } else {
            // Uses the fragment's context, not the text view's
            val context = this@PasswordSelectFragment.context
            text = buildString {
                append(context?.getString(R.string.password_requirements_length, config.passwordMinLength))
                if (config.passwordUppercase > 0) {
                    append(',').appendln().append("  ").append(context?.getString(R.string.password_requirements_uppercase, config.passwordUppercase))
                    if (config.passwordUppercase > 1) append('s')
                }
                if (config.passwordLowercase > 0) {
                    append(',').appendln().append("  ").append(context?.getString(R.string.password_requirements_lowercase, config.passwordLowercase))
                    if (config.passwordLowercase > 1) append('s')
                }
                if (config.passwordNumbers > 0) {
                    append(',').appendln().append("  ").append(context?.getString(R.string.password_requirements_numbers, config.passwordNumbers))
                    if (config.passwordNumbers > 1) append('s')
                }
                if (config.passwordSymbols > 0) {
                    append(',').appendln().append("  ").append(context?.getString(R.string.password_requirements_symbols, config.passwordSymbols))
                    if (config.passwordSymbols > 1) append('s')
                }
                append('.')
            }
            visibility = View.VISIBLE
        }
    }

    private fun handleSubmitClicked() {

        val registrationDetails = RegistrationDetails.Builder()
            .setNewUser(true)
            .setOnPrem(SelrofenCore.getDeviceConfig().exists())
            .setUsername(if (SelrofenCore.isEnterprise()) registration.provisionUserDetails.username else registration.provisionUserDetails.email)
            .setPassword(choosePasswordInput.text.toString())
            .setTransactionID(registration.provisionUserDetails.transactionId)
            .setReKey(registration.provisionUserDetails.isForgotPassword)
            .setChallenge(registration.provisionUserDetails.challenge)
            .useDebugTag(false)
            .build()

        // The result of registration is not handled here; this method only starts it.
        registration.registerUserLegacy(registrationDetails)
    }

    companion object {

        fun newInstance(): PasswordSelectFragment {
            return PasswordSelectFragment()
        }
    }
}
