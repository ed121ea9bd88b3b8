/*
 * Shows the onboarding "check your email" screen in one of three modes: email verification, forgot
 * password or SSO verification. A factory writes the mode and email into the arguments bundle, and
 * onCreate reads them back into fields. Every later hook branches on that mode, so onCreate must
 * run before them: the description text, the analytics event, the main button's style, text and
 * click target, and how loading is shown. State updates from the view model drive the progress
 * indicators and the error dialogs, and dismissing a dialog reports back to the same view model.
 */
package com.selrofen.enterprise.newonboarding.checkemail

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.viewModels
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity
import timber.log.Timber

class OnboardingCheckEmailFragment : BaseNewOnboardingFragment<OnboardingCheckEmailState>() {

    /**
     * Scoped to this fragment; getFragmentViewModel hands the base class this same instance, so
     * button clicks and state updates go through one object.
     */
    private val checkEmailViewModel: OnboardingCheckEmailViewModel by viewModels()
    /**
     * Holds EMAIL_VERIFY_MODE until onCreate reads the arguments, so hooks called earlier would
     * see that mode.
     */
    private var mode = MODE.EMAIL_VERIFY_MODE
    private var email: String = ""

    companion object {
        private const val MODE_ARG = "ModeArg"
        private const val EMAIL_ARG = "EmailArg"
        private const val INVITE_CODE_ARG = "InviteCodeArg"
        private const val TRANSACTION_ID_ARG = "TransactionIdArg"
        private const val COMPANY_ID_ARG = "CompanyIdArg"

        /**
         * Stores the mode as its ordinal together with the email and invite code; of these keys,
         * onCreate reads back only the mode and email.
         */
        fun newEmailInstance(email: String, inviteCode: String = ""): OnboardingCheckEmailFragment {
            val fragment = OnboardingCheckEmailFragment()
            fragment.arguments = bundleOf(
                MODE_ARG to MODE.EMAIL_VERIFY_MODE.ordinal,
                EMAIL_ARG to email,
                INVITE_CODE_ARG to inviteCode
            )
            return fragment
        }

        fun newForgotPasswordInstance(email: String, transactionId: String = ""): OnboardingCheckEmailFragment {
            val fragment = OnboardingCheckEmailFragment()
            fragment.arguments = bundleOf(
                MODE_ARG to MODE.FORGOT_PASSWORD_MODE.ordinal,
                EMAIL_ARG to email,
                TRANSACTION_ID_ARG to transactionId
            )
            return fragment
        }

        /**
         * The SSO variant stores a company id and transaction id under their own keys, next to the
         * mode and email.
         */
        fun newSSOInstance(email: String, companyId: String = "", transactionId: String = ""): OnboardingCheckEmailFragment {
            val fragment = OnboardingCheckEmailFragment()
            fragment.arguments = bundleOf(
                MODE_ARG to MODE.SSO_VERIFY_MODE.ordinal,
                EMAIL_ARG to email,
                COMPANY_ID_ARG to companyId,
                TRANSACTION_ID_ARG to transactionId
            )
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing key makes getInt return 0, which resolves to the constant with ordinal 0. An
        // ordinal that matches no constant, or null arguments, falls back to EMAIL_VERIFY_MODE.
        mode = arguments?.getInt(MODE_ARG)?.let { mode ->
            MODE.values().firstOrNull { it.ordinal == mode }
        } ?: MODE.EMAIL_VERIFY_MODE
        email = arguments?.getString(EMAIL_ARG) ?: ""
    }

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_check_email, container, false)
        ViewCompat.setAccessibilityHeading(view.findViewById<TextView>(R.id.titleTextView), true)
        // Runs after onCreate in the fragment lifecycle, so the description already uses the mode
        // and email taken from the arguments.
        view.findViewById<TextView>(R.id.descriptionTextView).text = formattedDescription(email)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // NewOnboardingActivity.
        val userType = (activity as NewOnboardingActivity).userType
        if (mode == MODE.SSO_VERIFY_MODE) {
            SelrofenAnalytics.logEvent(getString(R.string.countly_aws_onboarding_sso_user_lands_on_the_email_verification_screen), userType)
        } else {
            SelrofenAnalytics.logEvent(getString(R.string.countly_aws_onboarding_nonsso_user_lands_email_verification_screen), userType)
        }
    }

    override fun getToolbarTitle(): String = getString(R.string.newonboarding_check_email_title)

    /**
     * Only forgot-password mode hides the main button; it pairs with the empty text that
     * getMainButtonText returns for that mode.
     */
    override fun getMainButtonStyle(): MainButtonStyle {
        return when (mode) {
            MODE.FORGOT_PASSWORD_MODE -> MainButtonStyle.NONE
            else -> MainButtonStyle.SECONDARY_BUTTON_STYLE
        }
    }

    override fun getMainButtonText(): String {
        return when (mode) {
            MODE.EMAIL_VERIFY_MODE -> resources.getString(R.string.newonboarding_check_email_invite_code_button)
            MODE.SSO_VERIFY_MODE -> resources.getString(R.string.newonboarding_check_email_main_button)
            else -> ""
        }
    }

    /**
     * Forgot-password mode reaches the else branch and only logs an error, because that mode has
     * no visible main button.
     */
    override fun onMainButtonClicked() {
        when (mode) {
            MODE.EMAIL_VERIFY_MODE -> checkEmailViewModel.onContinueWithInviteCodeClicked()
            MODE.SSO_VERIFY_MODE -> checkEmailViewModel.onResendEmailClicked()
            else -> Timber.e("MainButton was clicked but mode doesn't Support it: ${mode.name}")
        }
    }

    /**
     * Email-verify mode shows loading with the in-content progress bar. The other modes hide that
     * bar and put the loading state on the main button instead.
     */
    override fun onViewStateChange(newState: OnboardingCheckEmailState) {
        contentView?.run {
            when (mode) {
                MODE.EMAIL_VERIFY_MODE -> {
                    findViewById<ContentLoadingProgressBar>(R.id.loadingProgressBar).visibility =
                        if (newState.loading) View.VISIBLE else View.GONE
                }
                else -> {
                    findViewById<ContentLoadingProgressBar>(R.id.loadingProgressBar).visibility = View.GONE
                    setMainButtonLoading(newState.loading)
                }
            }
        }
        // A password-change error takes priority, so a check-email error in the same state is not
        // shown in that update.
        if (newState.showPasswordChangeError) {
            showPasswordChangeError()
        } else if (!newState.checkEmailError.isNullOrEmpty()) {
            // The preceding isNullOrEmpty check ensures checkEmailError is non-null here.
            showCheckEmailErrorDialog(newState.isServerError, newState.resetRegistrationOnError, newState.checkEmailError!!)
        }
    }

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingCheckEmailState> = checkEmailViewModel

    private fun showPasswordChangeError() {
        showAlertDialog(
            title = requireContext().getString(R.string.dialog_title_error),
            message = requireContext().getString(R.string.msg_password_changed_externally),
            modal = false,
            positiveText = requireContext().getString(R.string.dialog_button_ok),
            positiveClickListener = { dialogInterface, _ ->
                dialogInterface.dismiss()
                checkEmailViewModel.onPasswordChangeErrorShown()
            }
        )
    }

    // Shows the description with the last occurrence of the email in bold.
    private fun formattedDescription(email: String): SpannableString {
        // Every mode other than email verification, including forgot password, uses the SSO
        // description string, with the email substituted into it.
        val description = when (mode) {
            MODE.EMAIL_VERIFY_MODE -> getString(R.string.newonboarding_check_email_description, email)
            else -> getString(R.string.newonboarding_check_email_sso_description, email)
        }
        val start = description.lastIndexOf(email)
        val formattedStr = SpannableString(description)
        formattedStr.setSpan(StyleSpan(Typeface.BOLD), start, start + email.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return formattedStr
    }

    /**
     * A server error switches only the dialog title. The resetOnError flag is passed back
     * unchanged to the view model when OK is tapped.
     */
    private fun showCheckEmailErrorDialog(isServerError: Boolean, resetOnError: Boolean, error: String) {
        showAlertDialog(
                title = if (isServerError) getString(R.string.multi_region_server_header) else getString(R.string.dialog_title_error),
                message = error,
                modal = false,
                positiveText = getString(R.string.dialog_button_ok),
                positiveClickListener = { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    checkEmailViewModel.onCheckEmailErrorShown(resetOnError)
                }
        )
    }

    /**
     * Returns true in every mode, unlike the main button settings, which change with the mode.
     */
    override fun showToolbar(): Boolean {
        return true
    }
}
