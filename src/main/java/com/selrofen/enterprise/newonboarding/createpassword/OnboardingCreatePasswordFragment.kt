/*
 * Collects a new password and its confirmation during onboarding, pushing every keystroke and the
 * continue action into OnboardingCreatePasswordViewModel and redrawing both fields from each
 * OnboardingCreatePasswordState it emits. Data moves in a loop: text watchers send text to the
 * view model, the view model emits a state, and onViewStateChange writes text, visibility, enabled
 * flags and errors back. A field is only rewritten when its text differs from the state, so the
 * watcher's echo of a programmatic setText settles instead of looping. Both end icons drive one
 * shared visibility flag, so the two fields are always shown or masked together. Time-out and
 * other-network outcomes appear as a toast or dialog, and each ends with resetRegistration.
 */
package com.selrofen.enterprise.newonboarding.createpassword

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.updateTalkbackText
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.views.SecureTextInputLayout
import com.selrofen.registration.model.PasswordRequirements

/**
 * Screen containing:
 * - Password input
 * - Password confirmation input
 * - Continue button
 */
class OnboardingCreatePasswordFragment
    : BaseNewOnboardingFragment<OnboardingCreatePasswordState>()
{

    // Only entry point that fills the arguments bundle; the keys are plain string literals, so any
    // reader of these arguments must use the same spelling.
    companion object
    {
        /**
         * Create a new instance of this fragment initialized with the given arguments
         *
         * @param[email] The user's email
         * @param[forgotPasswordMode] Flag indicating if we have to set reset password mode or to have the regular create password screen
         * @param[passwordRequirements] The password requirements
         */
        fun newInstance(
            email: String = "",
            forgotPasswordMode: Boolean,
            passwordRequirements: PasswordRequirements
        ): OnboardingCreatePasswordFragment
        {
            // The argument-less constructor is kept so the system can recreate the fragment, and
            // it restores the bundle set below.
            val fragment = OnboardingCreatePasswordFragment()
            // bundleOf accepts only bundle-compatible values, so PasswordRequirements must be
            // Parcelable or Serializable, or this call throws IllegalArgumentException; an omitted
            // email is stored as "".
            fragment.arguments = bundleOf(
                Pair("EmailArg", email),
                Pair("IsForgotPasswordArg", forgotPasswordMode),
                Pair("PasswordRequirements", passwordRequirements)
            )
            return fragment
        }
    }


    // Created lazily on first access and scoped to this fragment, so typed text and toggle state
    // survive configuration changes.
    private val createPasswordViewModel: OnboardingCreatePasswordViewModel by viewModels()

    override fun getToolbarTitle(): String =
        resources.getString(R.string.newonboarding_create_password_title)

    override fun getMainButtonStyle(): MainButtonStyle = MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText(): String =
            resources.getString(R.string.newonboarding_create_password_main_button)

    override fun showToolbar(): Boolean = true

    override fun showBackButton(): Boolean = false


    //
    // LCM
    //
    /**
     * Init the content view, the inflated view is ready but no content has been filled in yet
     *
     * This is where you setup listener (except for button that will call onMainButtonClicked() and onSecondButtonClicked())
     *
     * At this step, data is not set in the view you must use onViewStateChange() and APIs with live data to bind it to UI view
     */
    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View
    {
        // Not attached to the container here; the returned view is handed back to the caller.
        val contentView = inflater.inflate(R.layout.fragment_onboarding_create_password, container, false)

        // Marks the title as a heading so screen readers can jump to it with heading navigation.
        ViewCompat.setAccessibilityHeading(contentView.findViewById<TextView>(R.id.titleTextView), true)

        contentView.findViewById<SecureTextInputLayout>(R.id.passwordInputLayout)
            .updateTalkbackText(getString(R.string.accessibility_newonboarding_password))
        contentView.findViewById<TextInputEditText>(R.id.passwordInput)
            .addTextChangedListener(object : TextWatcher
            {
                override fun afterTextChanged(s: Editable?)
                {
                    // Runs after every edit, including the setText calls in onViewStateChange; a
                    // null Editable is sent as "" so the view model never receives null.
                    createPasswordViewModel.onPasswordTextChange(s?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
                {
                }
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
                {
                }
            })

        contentView.findViewById<SecureTextInputLayout>(R.id.passwordConfirmInputLayout)
            .updateTalkbackText(getString(R.string.accessibility_newonboarding_confirm_password))

        contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
            .addTextChangedListener(object : TextWatcher
            {
                override fun afterTextChanged(s: Editable?)
                {
                    // Same contract as the password watcher, feeding the confirmation field into
                    // its own state slot.
                    createPasswordViewModel.onPasswordConfirmTextChange(s?.toString() ?: "")
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
                {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
                {
                }
            })

        // Both end icons call the same method, so tapping either one changes the visibility of
        // both fields through the next state.
        contentView.findViewById<SecureTextInputLayout>(R.id.passwordInputLayout).apply {
            setEndIconOnClickListener {
                createPasswordViewModel.enablePasswordToggle()
            }
        }
        contentView.findViewById<SecureTextInputLayout>(R.id.passwordConfirmInputLayout).apply {
            setEndIconOnClickListener {
                createPasswordViewModel.enablePasswordToggle()
            }
        }

        hideKeyboardOnFocusChange(
            contentView.findViewById<TextInputEditText>(R.id.passwordInput),
            contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
        )
        // listen for the done button on the keyboard
        SelrofenEnterpriseUtil.attachEditTextDoneListener(
            contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
        ) {
            // The keyboard's done action on the confirmation field takes the same route as
            // pressing the main button.
            clickMainButton()
            true
        }
        return contentView
    }

    /**
     * Reads both password fields and hands them to the view model
     */
    override fun onMainButtonClicked()
    {
        // Reads the live field text rather than the last state; if the view is already gone, both
        // values fall back to "".
        val password = contentView
            ?.findViewById<TextInputEditText>(R.id.passwordInput)
            ?.text?.toString() ?: ""

        val confirmPassword = contentView
            ?.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
            ?.text?.toString() ?: ""

        // Validation and registration happen in the view model, and any errors come back through
        // onViewStateChange.
        createPasswordViewModel.onContinueClicked(password, confirmPassword)
    }

    override fun onViewStateChange(newState: OnboardingCreatePasswordState)
    {
        // The same loading flag also disables both input layouts below, so the text can't change
        // while a request is running.
        setMainButtonLoading(newState.loading)
        // listen to state
        contentView?.let {  contentView ->
            // Data binding
            if (contentView.findViewById<TextInputEditText>(R.id.passwordInput).text.toString() != newState.password)
            {
                // Triggers afterTextChanged with the value already in the state; because text and
                // state now match, the next emission skips this branch. The cursor is then moved
                // to the end.
                contentView.findViewById<TextInputEditText>(R.id.passwordInput).setText(newState.password)
                contentView.findViewById<TextInputEditText>(R.id.passwordInput).setSelection(
                    contentView.findViewById<TextInputEditText>(
                        R.id.passwordInput
                    ).length()
                )
            }
            // Disabled while loading, for example when loading is true the user can neither type
            // nor toggle visibility.
            contentView.findViewById<SecureTextInputLayout>(R.id.passwordInputLayout)
                .isEnabled = !newState.loading
            if (contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput).text.toString() != newState.confirmPassword)
            {
                contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
                    .setText(newState.confirmPassword)
                contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
                    .setSelection(contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput).length())
            }
            contentView.findViewById<SecureTextInputLayout>(R.id.passwordConfirmInputLayout)
                .isEnabled = !newState.loading

            // We save the current cursor position and focus
            val currentPasswordPosition = contentView.findViewById<TextInputEditText>(
                R.id.passwordInput
            )?.selectionEnd ?: 0
            // Captured after any setText above, so for a replaced value this is the new text
            // length.
            val currentPasswordConfirmPosition = contentView.findViewById<TextInputEditText>(
                R.id.passwordConfirmInput
            )?.selectionEnd ?: 0
            // Focus is recorded so the cursor is restored only in the field the user is editing,
            // because swapping transformationMethod can move the cursor.
            val hasFocusOnPassword = contentView.findViewById<TextInputEditText>(
                R.id.passwordInput
            ).hasFocus()
            val hasFocusOnPasswordConfirm = contentView.findViewById<TextInputEditText>(
                R.id.passwordConfirmInput
            ).hasFocus()

            // show / hide password functionality
            if (newState.isEndIconPressed)
            {
                // show password
                if (contentView.findViewById<TextInputEditText>(R.id.passwordInput)
                        .transformationMethod != null)
                {
                    // A null transformation shows the characters as typed; the null check above
                    // keeps later states from repeating this.
                    contentView.findViewById<TextInputEditText>(R.id.passwordInput)
                        .transformationMethod = null
                    if (hasFocusOnPassword)
                    {
                        contentView.findViewById<TextInputEditText>(R.id.passwordInput)
                            .setSelection(currentPasswordPosition)
                    }
                }
                // Handled separately so that each field is changed only when it is still masked.
                if (contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
                        .transformationMethod != null)
                {
                    contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
                        .transformationMethod = null
                    if (hasFocusOnPasswordConfirm)
                    {
                        contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
                            .setSelection(currentPasswordConfirmPosition)
                    }
                }
            } else
            {
                // hide password
                if (contentView.findViewById<TextInputEditText>(R.id.passwordInput)
                        .transformationMethod !is PasswordTransformationMethod
                )
                {
                    // Tested with !is rather than null, so any non-password transformation is also
                    // replaced by masking.
                    contentView.findViewById<TextInputEditText>(R.id.passwordInput)
                        .transformationMethod = PasswordTransformationMethod()
                    if (hasFocusOnPassword)
                    {
                        contentView.findViewById<TextInputEditText>(R.id.passwordInput)
                                .setSelection(currentPasswordPosition)
                    }
                }
                if (contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
                        .transformationMethod !is PasswordTransformationMethod)
                {
                    // A fresh PasswordTransformationMethod instance is assigned per field whenever
                    // it is not already masked.
                    contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
                        .transformationMethod = PasswordTransformationMethod()
                    if (hasFocusOnPasswordConfirm)
                    {
                        contentView.findViewById<TextInputEditText>(R.id.passwordConfirmInput)
                            .setSelection(currentPasswordConfirmPosition)
                    }
                }
            }

            // error management
            if (newState.passwordError.isNullOrBlank())
            {
                // Null or blank messages both count as no error; turning the error off clears the
                // message and the space reserved for it.
                contentView.findViewById<SecureTextInputLayout>(R.id.passwordInputLayout)
                    .isErrorEnabled = false
            } else
            {
                // Setting a non-null error on a TextInputLayout also turns error display on, so no
                // separate flag is needed.
                contentView.findViewById<SecureTextInputLayout>(R.id.passwordInputLayout)
                    .error = newState.passwordError
            }

            // The confirmation field's error is managed on its own, so each field can show or
            // clear an error independently.
            if (newState.passwordConfirmError.isNullOrBlank())
            {
                contentView.findViewById<SecureTextInputLayout>(R.id.passwordConfirmInputLayout)
                    .isErrorEnabled = false
            } else
            {
                contentView.findViewById<SecureTextInputLayout>(R.id.passwordConfirmInputLayout)
                    .error = newState.passwordConfirmError
            }
        }
        // Checked on every emission and outside the contentView block; a time-out wins over the
        // other-network case, and both expect networkError to be non-null when their flag is set,
        // otherwise !! throws.
        if (newState.registrationTimedOut)
        {
            handleRegistrationTimedOut(newState.networkError!!)
        }
        else if (newState.showRegisteredOtherNetworkDialog)
        {
            showRegisteredOtherNetworkDialog(newState.networkError!!)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // countly
        val userType = (activity as NewOnboardingActivity).userType

        // Assumes the host is NewOnboardingActivity, since the cast throws otherwise; userType is
        // sent along with the landing event.
        SelrofenAnalytics.logEvent(getString(R.string.countly_aws_onboarding_nonsso_user_lands_on_the_create_password_screen), userType)
    }

    // Hands this fragment's view model to the base class, which works through the
    // BaseNewOnboardingViewModel type.
    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingCreatePasswordState> = createPasswordViewModel

    // Reports true for back-press handling by the view model.
    override fun isVMBackPressedEnable(): Boolean = true

    private fun handleRegistrationTimedOut(errorMessage: String)
    {
        // The user sees the message before registration is reset through the view model.
        showToast(errorMessage)
        createPasswordViewModel.resetRegistration()
    }

    private fun showRegisteredOtherNetworkDialog(errorMessage: String)
    {
        // The reset runs only from the button callback, so registration is reset only after the
        // user acknowledges the error.
        showAlertDialog(
            getString(R.string.dialog_title_error),
            errorMessage,
            true,
            getString(R.string.dialog_button_ok),
            { _, _ ->
                createPasswordViewModel.resetRegistration()
            }
        )
    }
}
