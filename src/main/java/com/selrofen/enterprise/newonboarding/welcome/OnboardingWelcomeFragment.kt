/*
 * Runs the onboarding welcome screen, where the user types an email and picks email sign-in,
 * single sign-on or sign-up, with each action handed to the view model. inflateContentView builds
 * the views and attaches every listener once. Later changes arrive as state objects in
 * onViewStateChange, which syncs the email field, locks the controls while loading and picks at
 * most one popup to show. The termination dialog and the sign-up sheet report back to the view
 * model. The bottomSheetDialog field keeps the sign-up sheet from being opened twice.
 */
package com.selrofen.enterprise.newonboarding.welcome

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.lanbetro.SelrofenCore
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenLoadingButton
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity
import com.selrofen.enterprise.util.BuildUtils
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.updateTalkbackText
import java.util.Locale

class OnboardingWelcomeFragment : BaseNewOnboardingFragment<OnboardingWelcomeState>() {

    companion object {
        const val EMAIL_ARG = "EmailArg"
        const val SHOW_TERMINATION_DIALOG = "ShowTerminationDialogArg"
        /**
         * Puts the email and the termination-dialog flag into the arguments bundle, which Android
         * keeps across fragment recreation. Both values default to an empty string and false.
         */
        fun newInstance(email: String = "", showTerminationDialog: Boolean = false) =
            OnboardingWelcomeFragment().apply {
                arguments = bundleOf(
                    EMAIL_ARG to email,
                    SHOW_TERMINATION_DIALOG to showTerminationDialog
                )
            }
    }

    /**
     * Holds the sign-up sheet while it is open. It is set right after show and cleared by the
     * sheet's dismiss and cancel listeners, so a non-null value means a sheet is already on
     * screen.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * Scoped to this fragment by viewModels(), so it lives through configuration changes and is
     * also handed to the base class by getFragmentViewModel.
     */
    private val welcomeViewModel: OnboardingWelcomeViewModel by viewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host must be a NewOnboardingActivity, because the cast throws ClassCastException for
        // any other activity.
        SelrofenAnalytics.logEvent(
            getString(R.string.countly_aws_onboarding_user_lands_on_main_landing_page),
            (activity as NewOnboardingActivity).userType
        )
    }

    override fun inflateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_welcome, container, false)
        // Marks the title as a heading so screen-reader users can jump to it.
        ViewCompat.setAccessibilityHeading(view.findViewById<TextView>(R.id.titleTextView), true)

        view.findViewById<TextInputEditText>(R.id.emailInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Forwards each edit, turning null into an empty string. The setText call in
                // onViewStateChange also fires this listener.
                welcomeViewModel.onEmailTextChange(s?.toString() ?: "")
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        view.findViewById<TextInputLayout>(R.id.emailInputLayout).updateTalkbackText(
            getString(R.string.accessibility_newonboarding_work_email)
        )
        view.findViewById<TextInputEditText>(R.id.emailInput).hideKeyboardOnFocusChange()
        // Assigning the array replaces any filters the field already had.
        view.findViewById<TextInputEditText>(R.id.emailInput).filters =
            arrayOf<InputFilter>(SelrofenEnterpriseUtil.noSpacesInputFilter)
        // The keyboard's done action clicks the sign-in button, so both paths share the
        // root-locale lowercasing below.
        SelrofenEnterpriseUtil.attachEditTextDoneListener(view.findViewById<TextInputEditText>(R.id.emailInput)) {
            view.findViewById<SelrofenLoadingButton>(R.id.emailSignInButton).callOnClick()
            true
        }

        view.findViewById<Button>(R.id.continueSSOButton).setOnClickListener {
            // Passes a nullable string, so the view model gets null rather than an empty string
            // when the field has no text object.
            welcomeViewModel.onContinueSSOClicked(view.findViewById<TextInputEditText>(R.id.emailInput).text?.toString())
        }

        view.findViewById<TextView>(R.id.agreementTextView).apply {
            // LinkMovementMethod is needed for clickable spans in the formatted text to receive
            // taps.
            text = SelrofenEnterpriseUtil.formatAWSTermsOfUse(requireContext())
            movementMethod = LinkMovementMethod.getInstance()
        }

        view.findViewById<View>(R.id.signupDivider).visibility =
            View.VISIBLE
        view.findViewById<TextView>(R.id.welcomeSignUpText).apply {
            val signUpString = getString(R.string.newonboarding_welcome_signup)
            val spanString = SpannableString(
                getString(R.string.newonboarding_welcome_signup_prefix, signUpString)
            )
            // Finds the sign-up word inside the localized sentence. If the prefix formats to "New
            // here? Sign up", the index is 10 and the span covers 10 to 17. A translation that
            // drops the word gives -1, and the sentence is then shown without a link instead of
            // throwing from setSpan.
            val signUpIndex = spanString.indexOf(signUpString)
            if (signUpIndex >= 0) {
                spanString.setSpan(object : ClickableSpan() {
                    override fun onClick(textView: View) {
                        welcomeViewModel.onSignUpClicked()
                    }
                }, signUpIndex, signUpIndex + signUpString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            text = spanString
            movementMethod = LinkMovementMethod.getInstance()
            visibility =
                View.VISIBLE
        }

        // The email is lowercased with the root locale before sign-in, while the SSO path below
        // sends the raw text; the result does not depend on the device language.
        view.findViewById<SelrofenLoadingButton>(R.id.emailSignInButton).setOnClickListener {
            welcomeViewModel.onSignInClicked(
                view.findViewById<TextInputEditText>(R.id.emailInput).text?.toString()?.lowercase(Locale.ROOT)
                    ?: ""
            )
        }

        // On tablets the logo is hidden. On phones it is shown with an accessibility description
        // built from the app name.
        if (resources.getBoolean(R.bool.isTablet)) {
            view.findViewById<ImageView>(R.id.selrofenLogo).visibility = View.GONE
        } else {
            if (BuildUtils.isGovBuild()) {
                // When BuildUtils.isGovBuild() is true, removing the tint lets the image show its
                // own colours.
                view.findViewById<ImageView>(R.id.selrofenLogo).imageTintList = null
            }
            view.findViewById<ImageView>(R.id.selrofenLogo).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.selrofenLogo).contentDescription = getString(
                R.string.accessibility_content_description_app_logo,
                getString(R.string.app_name)
            )
        }

        return view
    }

    override fun getToolbarTitle(): CharSequence = getString(R.string.newonboarding_welcome_title)

    /**
     * There is no shared main button here. The screen's own sign-in button is the one switched
     * into loading mode below.
     */
    override fun getMainButtonStyle(): MainButtonStyle = MainButtonStyle.NONE

    override fun onViewStateChange(newState: OnboardingWelcomeState) {
        setMainButtonLoading(newState.loading)
        contentView?.apply {
            // The text is rewritten only when it differs from the state other than in letter case
            // (sign-in stores it lowercased), because setText fires the TextWatcher, which calls
            // onEmailTextChange and emits state again; an unconditional write would loop and reset
            // the cursor on every keystroke.
            if (!findViewById<TextInputEditText>(
                    R.id.emailInput
                ).text.toString().equals(newState.email, ignoreCase = true)
            ) {
                findViewById<TextInputEditText>(
                    R.id.emailInput
                ).setText(newState.email)
                findViewById<TextInputEditText>(R.id.emailInput).setSelection(
                    findViewById<TextInputEditText>(
                        R.id.emailInput
                    ).length()
                )
            }
            // Disabling the field, the SSO button and the sign-up link while loading keeps a
            // second request from starting during the current one.
            findViewById<TextInputLayout>(R.id.emailInputLayout).isEnabled = !newState.loading
            findViewById<Button>(R.id.continueSSOButton).isEnabled = !newState.loading
            findViewById<TextView>(R.id.welcomeSignUpText).isEnabled = !newState.loading
            if (newState.loading) {
                findViewById<SelrofenLoadingButton>(R.id.emailSignInButton).showLoadingMode()
            } else {
                findViewById<SelrofenLoadingButton>(R.id.emailSignInButton).hideLoadingMode()
            }
            // The inline error appears only when the error is not meant for a dialog. Otherwise
            // isErrorEnabled = false clears any earlier message, so one error never shows in both
            // the field and a dialog.
            if (!newState.emailError.isNullOrBlank() && !newState.showErrorAsDialog) {
                findViewById<TextInputLayout>(R.id.emailInputLayout).error =
                    newState.emailError
            } else {
                findViewById<TextInputLayout>(R.id.emailInputLayout).isErrorEnabled = false
            }
        }

        // The order allows at most one popup per state. An error dialog wins over the termination
        // dialog, which wins over the sign-up sheet. For example, a state with a dialog error and
        // showSignUpBottomSheet true shows only the error dialog; the sheet appears only if a
        // later state still has its flag.
        if (newState.showErrorAsDialog && !newState.emailError.isNullOrBlank()) {
            // The !! cannot fail, because the same condition has already checked isNullOrBlank.
            showErrorDialog(newState.isServerError, newState.emailError!!)
        } else if (newState.showTerminationDialog) {
            showTerminationDialog()
        } else if (newState.showSignUpBottomSheet) {
            showSignUpBottomSheet()
        }
    }

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingWelcomeState> =
        welcomeViewModel

    private fun showTerminationDialog() {
        showAlertDialog(
            getString(R.string.close_account_account_termination_success_dialog_title),
            getString(R.string.close_account_account_termination_success_dialog_message),
            true,
            getString(R.string.dialog_button_ok),
            { dialog, _ ->
                dialog.dismiss()
                // The view model is told only when the user taps OK, not when the dialog first
                // appears.
                welcomeViewModel.onTerminationDialogShown()
            }
        )
    }

    private fun showSignUpBottomSheet() {
        // Every state with showSignUpBottomSheet calls this method, so returning early keeps
        // repeated states from stacking sheets.
        if (bottomSheetDialog != null) return
        val bottomSheetLayout = LayoutInflater.from(requireContext()).inflate(
            R.layout.bottomsheet_newonboarding_signup, null, false
        )
        // Marks the sheet's title as a heading for screen readers, like the main title.
        ViewCompat.setAccessibilityHeading(bottomSheetLayout.findViewById<TextView>(R.id.titleTextView2), true)
        bottomSheetLayout.findViewById<ConstraintLayout>(R.id.guestOption).setOnClickListener {
            welcomeViewModel.onCreateGuestAccountClicked()
            // Dismissing here triggers the dismiss listener, which clears the field.
            bottomSheetDialog?.dismiss()
        }
        bottomSheetLayout.findViewById<ConstraintLayout>(R.id.licenseOption).setOnClickListener {
            welcomeViewModel.onCreateLicenseAccountClicked()
            bottomSheetDialog?.dismiss()
        }
        val dialog = BottomSheetDialog(requireContext())
        dialog.setContentView(bottomSheetLayout)
        // Once the dialog is shown and its container view exists, the sheet is forced fully open
        // instead of stopping at the default peek height.
        dialog.setOnShowListener {
            val dialogC = it as BottomSheetDialog
            val bottomSheet =
                dialogC.findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)
            bottomSheet?.let {
                BottomSheetBehavior.from(bottomSheet).state = BottomSheetBehavior.STATE_EXPANDED
            }
        }
        // Clears the field when the sheet closes, so a later state can open a new sheet.
        dialog.setOnDismissListener {
            bottomSheetDialog = null
        }
        // The cancel path clears the field as well.
        dialog.setOnCancelListener {
            bottomSheetDialog = null
        }
        dialog.show()
        // The field is assigned after show and before the view model is told. Any state emitted
        // from onSignUpBottomSheetShown that asks for the sheet again therefore hits the guard at
        // the top.
        bottomSheetDialog = dialog
        welcomeViewModel.onSignUpBottomSheetShown()
    }

    override fun getContentMainTextViews(): List<Int> = listOf(com.selrofen.pro.R.id.agreementTextView)

    private fun showErrorDialog(isServerError: Boolean, errorMessage: String) {
        // Server errors get the multi-region header as their title. All other errors get the
        // generic error title.
        val title =
            if (isServerError) getString(R.string.multi_region_server_header) else getString(R.string.dialog_title_error)
        showAlertDialog(
            title,
            errorMessage,
            true,
            getString(R.string.dialog_button_ok),
            { dialog, _ ->
                // Dismissing the error switches back to the default server
                SelrofenCore.updateServerUrl("https://provisioning-gateway.example")
                // The server URL is updated before the dialog is dismissed, whatever kind of error
                // was shown.
                dialog.dismiss()
            })
    }

    /**
     * The toolbar stays hidden on this screen, even though getToolbarTitle supplies a title.
     */
    override fun showToolbar(): Boolean = false
}
