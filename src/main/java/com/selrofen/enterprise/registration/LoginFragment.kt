/*
 * Drives the sign-in screen of registration for both app builds, with a separate layout for each
 * build. It checks the username and password on every edit and enables sign-in only when both
 * pass. Sign-in provisions the user when a device config exists and registers the user otherwise.
 * The provisioning response can chain into registration or the next provisioning step, and a
 * failed registration with bad credentials updates a local lockout count and may show warning
 * dialogs. The accessibility helper is filled in onViewCreated, attached in onResume, detached in
 * onPause and cleared in onDestroyView.
 */
package com.selrofen.enterprise.registration

import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import com.lanbetro.SelrofenCore
import com.lanbetro.config.UsernameMode
import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.ProvisionUserDetails
import com.lanbetro.registration.RegistrationDetails
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.util.LockoutUtil
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseActivity
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.settings.ServerConnectionActivity
import com.selrofen.enterprise.util.AppResetReason
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.KTextWatcher
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenAccessibilityHelper
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.setVisible
import com.selrofen.enterprise.views.SecureTextInputLayout
import timber.log.Timber

/**
 * Relies on the inherited registration object to send requests and on the base class to call the
 * two legacy response handlers below.
 */
class LoginFragment : BaseRegistrationFragment() {

    /**
     * Holds rows of views for accessibility navigation; the rows are rebuilt each time the view is
     * created.
     */
    private val accessibilityHelper = SelrofenAccessibilityHelper()

    /*****************************************************
     *
     * Lifecycle
     *
     ****************************************************/
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Stays null only until the when below assigns it or throws, so a layout is always
        // returned for Messenger and Enterprise builds.
        var view: View? = null

        when {
            // Messenger is checked first, so a build reporting both types gets the Messenger
            // layout.
            BuildUtils.isMessengerBuild() -> view = inflater.inflate(R.layout.fragment_registration_login_me, container, false)
            BuildUtils.isEnterpriseBuild() -> view = inflater.inflate(R.layout.fragment_registration_login_ent, container, false)
            else -> throw IllegalStateException("Unsupported build")
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        try {
            // Runs only below Android P. Any exception here is caught and ignored, so heading
            // setup never stops the rest of the view setup.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && requireView().findViewById<TextView?>(R.id.headerText) != null) {
                ViewCompat.setAccessibilityHeading(requireView().findViewById<TextView?>(R.id.headerText), true)
            }
        } catch (e: Exception) {
        }

        // Enterprise only. The username field's hint and keyboard type follow the device config's
        // username mode, and any other mode keeps the layout's defaults and logs a warning.
        if (BuildUtils.isEnterpriseBuild()) {

            when (SelrofenCore.getDeviceConfig().usernameMode) {
                UsernameMode.USERNAME -> {
                    requireView().findViewById<SecureTextInputLayout>(R.id.usernameLayout).hint = getString(R.string.registration_hint_username)
                    requireView().findViewById<AppCompatEditText>(R.id.usernameInput).inputType = InputType.TYPE_CLASS_TEXT
                }
                UsernameMode.EMAIL -> {
                    requireView().findViewById<SecureTextInputLayout>(R.id.usernameLayout).hint = getString(R.string.registration_hint_email)
                    requireView().findViewById<AppCompatEditText>(R.id.usernameInput).inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                }
                else -> Timber.w("UsernameMode is missing, using default values")
            }
            // Enterprise hides forgot-password and shows the network settings button when the
            // layout has one; the nullable lookup skips layouts without it.
            requireView().findViewById<SelrofenTextButton>(R.id.forgotPasswordButton).setVisible(false)
            requireView().findViewById<ImageView?>(R.id.networkSettingsButton)?.setVisible(true)
            requireView().findViewById<ImageView?>(R.id.networkSettingsButton)?.setOnClickListener {
                handleNetworkSettingsButtonClicked()
            }
        }

        // Assigning filters replaces any filters set by the layout with this single no-spaces
        // filter.
        requireView().findViewById<AppCompatEditText>(R.id.usernameInput).filters = arrayOf(SelrofenEnterpriseUtil.noSpacesInputFilter)
        // Both fields rerun the full validation after each edit, so the sign-in button always
        // reflects the current text of both fields.
        requireView().findViewById<AppCompatEditText>(R.id.usernameInput).addTextChangedListener(KTextWatcher().apply {
            afterTextChanged {
                this@LoginFragment.validateInputs()
            }
        })
        requireView().findViewById<AppCompatEditText>(R.id.passwordInput).addTextChangedListener(KTextWatcher().apply {
            afterTextChanged {
                this@LoginFragment.validateInputs()
            }
        })
        // The keyboard's Done key triggers sign-in only while the button is enabled. Returning
        // true consumes the action, and false leaves it to default handling.
        requireView().findViewById<AppCompatEditText>(R.id.passwordInput).setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    if (requireView().findViewById<Button>(R.id.signInButton).isEnabled) {
                        requireView().findViewById<Button>(R.id.signInButton).performClick()
                        return@setOnEditorActionListener true
                    }
                }
            }
            return@setOnEditorActionListener false
        }
        requireView().findViewById<Button>(R.id.signInButton).setOnClickListener {
            handleSignInClicked()
        }
        // Nullable lookups attach each listener only when the inflated layout contains that
        // button.
        requireView().findViewById<SelrofenTextButton?>(R.id.resetButton)?.setOnClickListener {
            handleResetAppClicked()
        }
        requireView().findViewById<SelrofenTextButton?>(R.id.forgotPasswordButton)?.setOnClickListener {
            handleForgotPasswordClicked()
        }
        // Both fields are passed together to the shared helper that hides the keyboard on focus
        // change.
        hideKeyboardOnFocusChange(
                requireView().findViewById<AppCompatEditText>(R.id.usernameInput),
                requireView().findViewById<AppCompatEditText>(R.id.passwordInput)
        )

        // Clears earlier rows before adding new ones, so a recreated view does not keep rows from
        // the old view.
        accessibilityHelper.clear()
        // Each addViewsRow call forms one row: back and network settings, then username, password,
        // sign-in, and reset with forgot password.
        accessibilityHelper.addViewsRow(requireView().findViewById<ImageView>(R.id.backButton), requireView().findViewById<ImageView>(R.id.networkSettingsButton))
        accessibilityHelper.addViewsRow(requireView().findViewById<AppCompatEditText>(R.id.usernameInput))
        accessibilityHelper.addViewsRow(requireView().findViewById<AppCompatEditText>(R.id.passwordInput))
        accessibilityHelper.addViewsRow(requireView().findViewById<Button>(R.id.signInButton))
        accessibilityHelper.addViewsRow(requireView().findViewById<SelrofenTextButton>(R.id.resetButton), requireView().findViewById<SelrofenTextButton>(R.id.forgotPasswordButton))
    }

    /**
     * Attaches the helper to the current root view on resume; if there is no view, nothing is
     * attached.
     */
    override fun onResume() {
        super.onResume()

        view?.let {
            accessibilityHelper.onAttachRoot(it)
        }
    }

    /**
     * Detaches on pause, so the helper is bound only while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()

        accessibilityHelper.onDetachRoot()
    }

    /**
     * Empties the rows once the view is gone, so they do not point at views that were destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        accessibilityHelper.clear()
    }

    /**
     * Sets the banner text, moves focus to it and sends a focused accessibility event, so a screen
     * reader announces the error.
     */
    override fun showError(errorMessage: String) {
        requireView().findViewById<TextView>(R.id.errorText).text = errorMessage
        requireView().findViewById<TextView>(R.id.errorText).requestFocus()
        requireView().findViewById<TextView>(R.id.errorText).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    /**
     * Clears both field errors and the banner text. The banner lookup is nullable here, so a
     * layout without it does not fail.
     */
    override fun clearError() {
        requireView().findViewById<SecureTextInputLayout>(R.id.usernameLayout).error = null
        requireView().findViewById<SecureTextInputLayout>(R.id.passwordLayout).error = null
        requireView().findViewById<TextView?>(R.id.errorText)?.text = null
    }

    /*****************************************************
     *
     * Private, override
     *
     ****************************************************/
    override fun handleForgotPasswordClicked() {
        // Messenger shows a confirmation dialog, and other builds use the base class behaviour.
        if (BuildUtils.isMessengerBuild()) {
            // The same listener serves both buttons. It always dismisses the dialog, and only the
            // positive (Reset) button resets the app with the forgot-password reason.
            val listener: DialogInterface.OnClickListener? = DialogInterface.OnClickListener { dialog, wichButton ->
                dialog?.dismiss()
                if (wichButton == DialogInterface.BUTTON_POSITIVE) {
                    (requireContext().applicationContext as App).resetApp(AppResetReason.FORGOT_PASSWORD, true)
                }
            }
            showAlert(getString(R.string.registration_me_forgot_password_title),
                    getString(R.string.registration_me_forgot_password_message, getString(R.string.app_name)),
                    false,
                    getString(R.string.dialog_button_reset), listener,
                    getString(R.string.button_cancel), listener)
        } else {
            super.handleForgotPasswordClicked()
        }
    }

    /*****************************************************
     *
     * Private
     *
     ****************************************************/
    private fun handleNetworkSettingsButtonClicked() {
        // Replaces this fragment's arguments with an empty bundle before opening the server
        // connection screen.
        val intent = Intent(requireContext(), ServerConnectionActivity::class.java)
        arguments = bundleOf()
        requireActivity().startActivity(intent)
    }

    /**
     * Starts true and is ANDed with each field's result, so the button is enabled only when both
     * checks pass.
     */
    private fun validateInputs() {
        var inputsValid = true

        // Validate username / email
        val usernameText = requireView().findViewById<AppCompatEditText>(R.id.usernameInput).text.toString()
        // Messenger validates a username. Enterprise validates an email in EMAIL mode and a
        // username in any other mode. Any other build validates an email.
        val usernameValid = when {
            BuildUtils.isMessengerBuild() -> validateUsername(usernameText)
            BuildUtils.isEnterpriseBuild() -> when (SelrofenCore.getDeviceConfig().usernameMode) {
                UsernameMode.EMAIL -> validateEmail(usernameText)
                else -> validateUsername(usernameText)
            }
            else -> validateEmail(usernameText)
        }
        if (usernameValid) {
            // A valid field shows a tinted check mark at its end.
            val checkmark = ViewUtil.getDrawable(requireContext(), R.drawable.ic_check_mark, R.color.registration_s1)
            requireView().findViewById<AppCompatEditText>(R.id.usernameInput).setCompoundDrawablesWithIntrinsicBounds(null, null, checkmark, null)
        } else {
            // Zero resource ids clear every compound drawable, which removes a check mark set
            // earlier.
            requireView().findViewById<AppCompatEditText>(R.id.usernameInput).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        // Kotlin's Boolean `and` does not short-circuit, but both checks have already run above,
        // so both check marks update whatever the first result was.
        inputsValid = inputsValid and usernameValid

        // Validate password
        val passwordText = requireView().findViewById<AppCompatEditText>(R.id.passwordInput).text.toString()
        val passwordValid = validatePassword(passwordText)
        if (passwordValid) {
            val checkmark = ViewUtil.getDrawable(requireContext(), R.drawable.ic_check_mark, R.color.registration_s1)
            requireView().findViewById<AppCompatEditText>(R.id.passwordInput).setCompoundDrawablesWithIntrinsicBounds(null, null, checkmark, null)
        } else {
            requireView().findViewById<AppCompatEditText>(R.id.passwordInput).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        inputsValid = inputsValid and passwordValid

        // Because this runs on every edit, clearing either field disables sign-in at once.
        requireView().findViewById<Button>(R.id.signInButton).isEnabled = inputsValid
    }

    /**
     * Clears any earlier error before starting a new attempt.
     */
    private fun handleSignInClicked() {
        clearError()

        val config = SelrofenCore.getDeviceConfig()
        // The username is lowercased and the password is sent as typed, so "Alice" is sent as
        // "alice".
        val usernameText = requireView().findViewById<AppCompatEditText>(R.id.usernameInput).text.toString().lowercase()
        val passwordText = requireView().findViewById<AppCompatEditText>(R.id.passwordInput).text.toString()

        // Determine if provision user, or register user
        if (config.exists()) {
            // Provision user
            val details = ProvisionUserDetails.Builder()
                    .setCurrentStep(ProvisionUserDetails.PROVISION_STEP_ON_PREM)
                    .setUsername(usernameText)
                    .setInitialPassword(passwordText)
                    .setRegistrationToken(config.registrationToken)
                    .build()
            // The request is tagged with the on-prem step, which is the only step
            // handleProvisionUserLegacyResponse acts on.
            registration.provisionUserLegacy(details)
        } else {
            // Register user
            val details = RegistrationDetails.Builder()
                    .setUsername(usernameText)
                    .setPassword(passwordText)
                    .setSync(true)
                    .useDebugTag(false)
                    .build()
            // Sync is on for this direct registration. The result reaches
            // handleRegisterUserLegacyResponse.
            registration.registerUserLegacy(details)
        }
    }

    /**
     * The base handling runs first, then the on-prem-specific follow-up.
     */
    override fun handleProvisionUserLegacyResponse(event: ProvisionUserService.Event) {
        super.handleProvisionUserLegacyResponse(event)

        // Only handle the response to the initial provisioning step
        if (event.details.currentStep == ProvisionUserDetails.PROVISION_STEP_ON_PREM) {
            // On success, the stored provisioning details decide whether the user must change the
            // password or can be registered at once.
            if (event.success) {
                // Register user?  Update password?
                if (registration.provisionUserDetails.needsUpdatedPassword()) {
                    // Update password
                    dismissProgressDialog()
                    // The progress dialog is dismissed before moving to the server's next step.
                    // The registration path leaves it open because another request follows.
                    routeToNextProvisionStep(event.response.next_step)
                } else {
                    // Register user
                    val registrationDetails = RegistrationDetails.Builder()
                            .setNewUser(true)
                            .setOnPrem(true)
                            .setUsername(registration.provisionUserDetails.username)
                            .setPassword(requireView().findViewById<AppCompatEditText>(R.id.passwordInput).text.toString())
                            .setTransactionID(registration.provisionUserDetails.transactionId)
                            .setChallenge(registration.provisionUserDetails.challenge)
                            .useDebugTag(false)
                            .build()
                    // Registers using the username, transaction id and challenge returned by
                    // provisioning, with the password read again from the field.
                    registration.registerUserLegacy(registrationDetails)
                }
            } else {
                // Failed to provision user
                if (event.apiCode?.value == SelrofenAPICode.USERNAME_TAKEN) {
                    // Provisioning failed with API code 6, try to register the user instead
                    val details = RegistrationDetails.Builder()
                            .setSync(true)
                            .setOnPrem(true)
                            .setUsername(requireView().findViewById<AppCompatEditText>(R.id.usernameInput).text.toString())
                            .setPassword(requireView().findViewById<AppCompatEditText>(R.id.passwordInput).text.toString())
                            .useDebugTag(false)
                            .build()
                    // When provisioning fails because the username is taken, the user is
                    // registered with sync and on-prem set, using the text now in the fields.
                    registration.registerUserLegacy(details)
                }
            }
        }
    }

    /**
     * The base handling runs first. Only failures with bad credentials get the lockout handling
     * below.
     */
    override fun handleRegisterUserLegacyResponse(event: RegistrationService.Event) {
        super.handleRegisterUserLegacyResponse(event)

        if (!event.success) {
            if (event.apiCode?.value == SelrofenAPICode.BAD_USERNAME_PASSWORD) {
                // Without a BaseActivity host, it returns before counting the attempt or showing
                // any dialog.
                val baseActivity = activity as? BaseActivity ?: return
                val username = requireView().findViewById<AppCompatEditText>(R.id.usernameInput).text.toString().lowercase()
                // Counts the failure under the same lowercased username that sign-in sends.
                LockoutUtil.incrementFailedLoginAttempt(username)
                //check to see if attempt reach max limit
                if (LockoutUtil.isMaxFailedLoginAttemptsReached(username)) {
                    SelrofenEnterpriseUtil.showAccountLockedDialog(baseActivity)
                } else {
                    //check to see if the api return count of attempts left
                    if (event.attemptsRemaining >= 0 && event.attemptsRemaining < 4) {
                        SelrofenEnterpriseUtil.showSuspendAttemptsLeftDialog(
                                baseActivity as AppCompatActivity,
                                event.attemptsRemaining)
                    }

                    //check to see if the user is close to total lockout
                    val remainingAttempts = LockoutUtil.getRemainingFailedAttempts(username)
                    // The locally stored remaining count gives a dialog at 3 or fewer. For
                    // example, 3 shows it and 4 does not.
                    if (remainingAttempts <= 3L) {
                        SelrofenEnterpriseUtil.showLockoutAttemptsLeftDialog(
                                baseActivity as AppCompatActivity,
                                remainingAttempts.toInt())
                    }
                }
            }
        }
    }

    /*****************************************************
     *
     * Static
     *
     ****************************************************/
    companion object {

        /*****************************************************
         *
         * Public
         *
         ****************************************************/
        fun newInstance(): LoginFragment {
            // Returns a new fragment with no arguments set.
            return LoginFragment()
        }
    }
}
