/*
 * Runs the screen where the signed-in user changes their password. Each edit to any of the three
 * fields re-checks them all against a pattern compiled from SelrofenConfig. Submit sends the old
 * and new password through RegistrationService, and the outcome comes back as an event. The
 * compiled pattern is shared between the view setup and the config-update handler. Both bus
 * handlers only receive events while the fragment is between onStart and onStop.
 */
package com.selrofen.enterprise.registration

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatEditText

import com.lanbetro.config.SelrofenConfig
import com.lanbetro.networking.requests.RegistrationService
import com.lanbetro.registration.RegistrationDetails
import com.lanbetro.util.LockoutUtil
import com.lanbetro.selrofen.SelrofenAPICode
import com.lanbetro.selrofen.SelrofenUser
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.BaseFragment
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.runOnUiThread

import java.util.regex.Pattern

import org.greenrobot.eventbus.Subscribe

import timber.log.Timber

class ChangePasswordFragment : BaseFragment() {
    // Dynamically listen for changes to password regex requirements
    private var passwordRegex: Pattern? = null
    /**
     * One watcher is shared by all three fields because their checks depend on each other: confirm
     * depends on new, and new must differ from old. So any edit re-runs the full check.
     */
    private val allPasswordValidator = object : TextWatcher {
        override fun afterTextChanged(oldPassEdit: Editable) {
            validate()
        }

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_change_password, container, false)
    }

    override fun onViewCreated(rootView: View, savedInstanceState: Bundle?) {
        super.onViewCreated(rootView, savedInstanceState)

        try {
            // If the configured pattern fails to compile, passwordRegex stays null. validate then
            // rejects every new password, so submit stays disabled until a config event supplies a
            // pattern that compiles.
            passwordRegex = Pattern.compile(SelrofenConfig.getPasswordRegex())
        } catch (e: Exception) {
            showAlert(getString(R.string.dialog_title_error), getString(R.string.dialog_message_change_password_regex_error))
            passwordRegex = null
        }

        rootView.findViewById<AppCompatEditText>(R.id.oldPasswordEditText).addTextChangedListener(allPasswordValidator)
        rootView.findViewById<AppCompatEditText>(R.id.newPasswordEditText).addTextChangedListener(allPasswordValidator)
        rootView.findViewById<AppCompatEditText>(R.id.passwordConfirmEditText).addTextChangedListener(allPasswordValidator)

        rootView.findViewById<Button>(R.id.submitButton).setOnClickListener {
            // Hides the error from the previous attempt so it is not shown while the new request
            // runs.
            rootView.findViewById<TextView>(R.id.errorText).visibility = View.INVISIBLE
            showProgressDialog(getString(R.string.dialog_title_change_password))
            val username = SelrofenUser.getSelfUser().getUserAlias()
            // The old password goes in as the password and the new one as newPassword, with the
            // change-password flag set, for the current user's alias.
            val registrationDetails = RegistrationDetails.Builder()
                    .setUsername(username)
                    .setPassword(rootView.findViewById<AppCompatEditText>(R.id.oldPasswordEditText).text.toString())
                    .setNewPassword(rootView.findViewById<AppCompatEditText>(R.id.newPasswordEditText).text.toString())
                    .setSync(true)
                    .setChangePassword(true)
                    .useDebugTag(false)
                    .build()

            // No result is returned here; the outcome arrives as RegistrationService.Event in
            // onRegistrationEvent, which also dismisses the progress dialog opened above.
            RegistrationService.registerUser(context, registrationDetails)
        }

        // The fields start empty, so this first pass disables submit and shows the requirements
        // text before anything is typed.
        validate()
    }

    override fun onStart() {
        super.onStart()
        // The subscription is tied to onStart/onStop, so the handlers, which use requireView, only
        // run while the view is started.
        App.subscribe(this)
    }

    override fun onStop() {
        super.onStop()
        App.unsubscribe(this)
    }

    private fun validate() {
        val oldPassword = requireView().findViewById<AppCompatEditText>(R.id.oldPasswordEditText).text.toString()
        val newPassword = requireView().findViewById<AppCompatEditText>(R.id.newPasswordEditText).text.toString()
        val confirmPassword = requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmEditText).text.toString()

        var oldPasswordValid = !TextUtils.isEmpty(oldPassword)
        // Elvis binds tighter than &&, so this reads as (matches ?: false) && differs-from-old,
        // and a null pattern makes the new password invalid. For example, old "Abc12" and new
        // "Abc12" fail even if the pattern matches.
        var newPasswordValid = !TextUtils.isEmpty(newPassword) && passwordRegex?.matcher(newPassword)?.matches() ?: false && newPassword != oldPassword
        // Confirm is only valid when the new password is too, so a confirm that matches an invalid
        // new password gets no check mark.
        var confirmPasswordValid = !TextUtils.isEmpty(confirmPassword) && confirmPassword == newPassword && newPasswordValid
        val context = requireContext()

        showValidationIcon(context, requireView().findViewById<AppCompatEditText>(R.id.oldPasswordEditText), oldPasswordValid)
        showValidationIcon(context, requireView().findViewById<AppCompatEditText>(R.id.newPasswordEditText), newPasswordValid)
        showValidationIcon(context, requireView().findViewById<AppCompatEditText>(R.id.passwordConfirmEditText), confirmPasswordValid)

        showPasswordRequirements(newPasswordValid)

        // Submit is enabled only when all three checks pass, which is the only guard on sending
        // the request.
        requireView().findViewById<Button>(R.id.submitButton).isEnabled = oldPasswordValid && newPasswordValid && confirmPasswordValid
    }

    /**
     * Shown only while the new password is invalid. The text is the length rule plus one indented
     * line per class whose required count is above zero. For example, uppercase 2 and the rest 0
     * give the length text, ",", a newline, two spaces, the uppercase text, "s" and ".".
     */
    private fun showPasswordRequirements(newValid: Boolean) {
        if (newValid) {
            requireView().findViewById<TextView>(R.id.password_requirements).visibility = View.GONE
        } else {
            val requirements = StringBuilder().apply {
                append(context?.getString(R.string.password_requirements_length, SelrofenConfig.getPasswordMinLength()))
                if (SelrofenConfig.getPasswordUppercase() > 0L) {
                    append(',')
                    appendln()
                    append("  ")
                    append(context?.getString(R.string.password_requirements_uppercase, SelrofenConfig.getPasswordUppercase()))
                    // The plural comes from appending 's' to the formatted string resource when
                    // the count is above one.
                    if (SelrofenConfig.getPasswordUppercase() > 1L) {
                        append('s')
                    }
                }

                if (SelrofenConfig.getPasswordLowercase() > 0L) {
                    append(',')
                    appendln()
                    append("  ")
                    append(context?.getString(R.string.password_requirements_lowercase, SelrofenConfig.getPasswordLowercase()))
                    if (SelrofenConfig.getPasswordLowercase() > 1L) {
                        append('s')
                    }
                }

                if (SelrofenConfig.getPasswordNumbers() > 0L) {
                    append(',')
                    appendln()
                    append("  ")
                    append(context?.getString(R.string.password_requirements_numbers, SelrofenConfig.getPasswordNumbers()))
                    if (SelrofenConfig.getPasswordNumbers() > 1L) {
                        append('s')
                    }
                }

                if (SelrofenConfig.getPasswordSymbols() > 0L) {
                    append(',')
                    appendln()
                    append("  ")
                    append(context?.getString(R.string.password_requirements_symbols, SelrofenConfig.getPasswordSymbols()))
                    if (SelrofenConfig.getPasswordSymbols() > 1L) {
                        append('s')
                    }
                }

                append('.')
            }

            requireView().findViewById<TextView>(R.id.password_requirements).text = requirements.toString()
            requireView().findViewById<TextView>(R.id.password_requirements).visibility = View.VISIBLE
        }

        // Invalidated in both branches so the view redraws after its visibility or text changes.
        requireView().findViewById<TextView>(R.id.password_requirements).invalidate()
    }

    /**
     * The valid case puts a check mark tinted with the theme's colorAccent at the end position.
     * The invalid case clears the drawables on all four sides, not just the end one.
     */
    private fun showValidationIcon(context: Context, editText: EditText, valid: Boolean) {
        if (valid) {
            editText.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ViewUtil.getDrawable(context, R.drawable.ic_check_mark, ViewUtil.getAttributeResID(context, R.attr.colorAccent)),
                    null
            )
        } else if (!valid) {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
    }

    /**
     * Recompiles the pattern whenever config changes; a pattern that fails to compile becomes
     * null, just as at view creation.
     */
    @Subscribe
    internal fun onSelrofenConfigEvent(event: SelrofenConfig.Event) {
        val regex = SelrofenConfig.getPasswordRegex()
        Timber.i("SelrofenConfig event received with updated regex: %s", regex)
        passwordRegex = try {
            Pattern.compile(regex)
        } catch (e: Exception) {
            null
        }

        // The alert and re-validation touch views, so they are posted through runOnUiThread. The
        // alert appears again on every event that delivers a pattern that fails to compile.
        runOnUiThread {
            if (passwordRegex == null) {
                showAlert(getString(R.string.dialog_title_error), getString(R.string.dialog_message_change_password_regex_error))
            }
            validate()
        }
    }


    /**
     * Handles the submit result. Success shows a toast and finishes the host activity; failure
     * shows the error text and, for wrong credentials, may show lockout dialogs.
     */
    @Subscribe
    fun onRegistrationEvent(event: RegistrationService.Event) {
        runOnUiThread {
            dismissProgressDialog()
            if (event.success) {
                Toast.makeText(context, getString(R.string.msg_your_password_has_been_updated), Toast.LENGTH_SHORT).show()
                requireActivity().finish()
            } else {
                requireView().findViewById<TextView>(R.id.errorText).visibility = View.VISIBLE
                if (event.apiCode != null) {
                    // A wrong old password counts as a failed login for this alias in LockoutUtil.
                    // Once the maximum is reached, only the locked dialog is shown.
                    if (event.apiCode!!.value == SelrofenAPICode.BAD_USERNAME_PASSWORD) {
                        val username = SelrofenUser.getSelfUser().userAlias
                        LockoutUtil.incrementFailedLoginAttempt(username)
                        if (LockoutUtil.isMaxFailedLoginAttemptsReached(username)) {
                            // The cast assumes the fragment is hosted in ChangePasswordActivity.
                            SelrofenEnterpriseUtil.showAccountLockedDialog(activity as ChangePasswordActivity)
                        } else {
                            // The server's attemptsRemaining and the local remaining count are
                            // checked separately, so both dialogs can appear. For example, a
                            // server value of 2 and a local value of 3 show the suspend and the
                            // lockout dialog.
                            if (event.attemptsRemaining in 0..3) {
                                SelrofenEnterpriseUtil.showSuspendAttemptsLeftDialog(activity as ChangePasswordActivity, event.attemptsRemaining)
                            }

                            val attemptsRemaining = LockoutUtil.getRemainingFailedAttempts(username)
                            if (attemptsRemaining <= 3L) {
                                SelrofenEnterpriseUtil.showLockoutAttemptsLeftDialog(activity as ChangePasswordActivity, attemptsRemaining.toInt())
                            }
                        }
                    }

                    // The text comes from the API code when one is present, otherwise from the
                    // event's errorMessage.
                    requireView().findViewById<TextView>(R.id.errorText).text = event.apiCode!!.toString(requireContext())
                } else {
                    requireView().findViewById<TextView>(R.id.errorText).text = event.errorMessage
                }
                requireView().findViewById<TextView>(R.id.errorText).requestFocus()
                // Focus plus the focused accessibility event lets screen readers announce the
                // error straight away.
                requireView().findViewById<TextView>(R.id.errorText).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
            // Logged for both success and failure, with "null" written when no API code came back.
            Timber.i("RegistrationEvent success: %s, apiCode: %s", event.success, if (event.apiCode != null) event.apiCode!!.value else "null")
        }
    }
}
