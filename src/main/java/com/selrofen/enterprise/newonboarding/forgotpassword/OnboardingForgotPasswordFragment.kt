/*
 * Builds the forgot-password onboarding screen on top of BaseNewOnboardingFragment by overriding
 * its hooks. It inflates the content layout, provides the toolbar title and the main button's
 * style and text, and sends main-button clicks to the fragment's view model. It also shows the
 * view model state's loading flag on the main button.
 */
package com.selrofen.enterprise.newonboarding.forgotpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel

class OnboardingForgotPasswordFragment : BaseNewOnboardingFragment<OnboardingForgotPasswordState>() {

    companion object {
        /**
         * Puts the email into the fragment arguments under the key EmailArg, so it is kept when
         * the fragment is recreated.
         */
        fun newInstance(email: String = ""): OnboardingForgotPasswordFragment {
            return OnboardingForgotPasswordFragment().apply {
                arguments = bundleOf("EmailArg" to email)
            }
        }
    }

    /**
     * viewModels() scopes this view model to the fragment and creates it lazily on first access.
     */
    private val forgotPasswordViewModel: OnboardingForgotPasswordViewModel by viewModels()

    override fun inflateContentView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_onboarding_forgot_password, container, false)
            .apply {
                // Marks the title as an accessibility heading so screen readers can jump to it;
                // the lookup runs on the freshly inflated root.
                ViewCompat.setAccessibilityHeading(findViewById<TextView>(R.id.titleTextView), true)
            }
    }

    override fun getToolbarTitle(): CharSequence = resources.getString(R.string.newonboarding_forgot_password_title)

    override fun getMainButtonStyle(): MainButtonStyle = MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText(): String {
        return resources.getString(R.string.newonboarding_forgot_password_main_button)
    }

    override fun onMainButtonClicked() {
        forgotPasswordViewModel.onResetPasswordClicked()
    }

    override fun onViewStateChange(newState: OnboardingForgotPasswordState) {
        // The button's loading indicator follows every state change, so it switches off again when
        // loading becomes false.
        setMainButtonLoading(newState.loading)
    }

    override fun showToolbar(): Boolean = true

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingForgotPasswordState> {
        return forgotPasswordViewModel
    }
}
