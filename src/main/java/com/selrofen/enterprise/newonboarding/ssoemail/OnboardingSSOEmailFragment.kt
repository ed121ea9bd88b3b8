/*
 * Collects a work email on a new-onboarding screen and renders whatever OnboardingSSOEmailState
 * its view model reports back. Each edit of the email field goes to onEmailTextChange, and the
 * main button or the keyboard's done action sends the lowercased address to onContinueClicked.
 * onViewStateChange then applies each new state to the button's loading look and to the field's
 * text, enabled state and error.
 */
package com.selrofen.enterprise.newonboarding.ssoemail

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity
import com.selrofen.enterprise.util.hideKeyboardOnFocusChange
import com.selrofen.enterprise.util.updateTalkbackText
import com.selrofen.enterprise.util.SelrofenEnterpriseUtil
import java.util.Locale

class OnboardingSSOEmailFragment : BaseNewOnboardingFragment<OnboardingSSOEmailState>() {

    /**
     * Scoped to this fragment; the same instance is what getFragmentViewModel hands to the base
     * class.
     */
    private val ssoEmailViewModel by viewModels<OnboardingSSOEmailViewModel>()

    override fun showToolbar() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the hosting activity to be NewOnboardingActivity, whose user type is
        // logged with the event.
        SelrofenAnalytics.logEvent(getString(R.string.countly_aws_onboarding_sso_user_lands_on_the_sso_page), (activity as NewOnboardingActivity).userType)
    }

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val ssoEmailFragmentView: View = inflater.inflate(R.layout.fragment_onboarding_sso_email, container, false)
        ViewCompat.setAccessibilityHeading(ssoEmailFragmentView.findViewById<TextView>(R.id.titleTextView), true)

        ssoEmailFragmentView
            .findViewById<TextInputEditText>(R.id.emailInput)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                    // no-op
                }

                override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                    // no-op
                }

                override fun afterTextChanged(editable: Editable?) {
                    // A null Editable is sent as an empty string, so the view model always
                    // receives a non-null email.
                    ssoEmailViewModel.onEmailTextChange(editable?.toString() ?: "")
                }
            })

        ssoEmailFragmentView.findViewById<TextInputLayout>(R.id.emailInputLayout).updateTalkbackText(getString(R.string.accessibility_newonboarding_work_email))
        ssoEmailFragmentView.findViewById<TextInputEditText>(R.id.emailInput).hideKeyboardOnFocusChange()
        // The keyboard's done action runs the same path as tapping the main button.
        SelrofenEnterpriseUtil.attachEditTextDoneListener(ssoEmailFragmentView.findViewById<TextInputEditText>(R.id.emailInput)) {
            clickMainButton()
            true
        }
        // Assigning the array replaces any filters already on the field, leaving only the
        // no-spaces filter.
        ssoEmailFragmentView.findViewById<TextInputEditText>(R.id.emailInput).filters = arrayOf<InputFilter>(SelrofenEnterpriseUtil.getNoSpacesInputFilter())
        ssoEmailFragmentView.findViewById<TextView>(R.id.agreementTextView).apply {
            text = SelrofenEnterpriseUtil.formatAWSTermsOfUse(requireContext())
            // Without LinkMovementMethod the links in the formatted terms text would not respond
            // to taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        return ssoEmailFragmentView
    }

    override fun getToolbarTitle(): String = resources.getString(R.string.newonboarding_sso_email_title)

    override fun getMainButtonStyle(): MainButtonStyle = MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText(): String = resources.getString(R.string.newonboarding_sso_email_main_button)

    override fun onMainButtonClicked() {
        contentView?.findViewById<TextInputEditText>(R.id.emailInput)?.text?.toString()?.lowercase(Locale.ROOT)
            .let { email ->
                ssoEmailViewModel.onContinueClicked(email ?: "")
            }
    }

    override fun onViewStateChange(newState: OnboardingSSOEmailState) {
        setMainButtonLoading(newState.loading)
        contentView?.let { contentView ->
            if (!contentView.findViewById<TextInputEditText>(R.id.emailInput).text.toString().equals(newState.email, ignoreCase = true)) {
                contentView.findViewById<TextInputEditText>(R.id.emailInput).setText(newState.email)
                // Puts the cursor after the last character of the replaced text.
                contentView.findViewById<TextInputEditText>(R.id.emailInput).setSelection(contentView.findViewById<TextInputEditText>(R.id.emailInput).length())
            }
            contentView
                .findViewById<TextInputLayout>(R.id.emailInputLayout)
                .isEnabled = !newState.loading

            // A null or blank error hides the error area instead of showing empty text.
            if (newState.emailError.isNullOrBlank()) {
                contentView.findViewById<TextInputLayout>(R.id.emailInputLayout).isErrorEnabled = false
            } else {
                contentView.findViewById<TextInputLayout>(R.id.emailInputLayout).error = newState.emailError
            }
        }
    }

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingSSOEmailState> {
        return ssoEmailViewModel
    }

    companion object {

        fun newInstance(email: String = "" ) : OnboardingSSOEmailFragment {
            return OnboardingSSOEmailFragment().apply {
                // The email, empty by default, is stored in the arguments under the EmailArg key.
                arguments = bundleOf("EmailArg" to email)
            }
        }
    }
}
