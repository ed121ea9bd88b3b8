/*
 * Presents a company ID text field with a main continue button and keeps it in step with
 * OnboardingSSOCompanyViewModel in both directions. Every edit is pushed to the view model through
 * afterTextChanged. A tap on the main button, or the keyboard's done action, sends the field's
 * current text to onContinueClicked. State comes back through onViewStateChange, which sets the
 * button's loading look, the field's text and enabled flag, and shows companyIdError either inline
 * under the field or in an alert dialog whose OK button calls resetRegistration.
 */
package com.selrofen.enterprise.newonboarding.ssocompany

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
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

class OnboardingSSOCompanyFragment : BaseNewOnboardingFragment<OnboardingSSOCompanyState>() {
    private val ssoCompanyViewModel by viewModels<OnboardingSSOCompanyViewModel>()

    companion object {
        // Packs the email and an optional company id into the fragment's arguments bundle; leaving
        // out companyId stores an empty string, not null.
        fun newInstance(email: String, companyId: String = "") = OnboardingSSOCompanyFragment().apply {
            arguments = bundleOf("EmailArg" to email, "CompanyIdArg" to companyId)
        }
    }

    override fun showToolbar() = true

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_sso_company, container, false)

        ViewCompat.setAccessibilityHeading(view.findViewById<TextView>(R.id.titleTextView), true)

        view.findViewById<TextInputEditText>(R.id.companyIDInput).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // A null Editable is sent as an empty string, so the view model always receives a
            // non-null value.
            override fun afterTextChanged(s: Editable?) {
                ssoCompanyViewModel.onCompanyTextChange(s?.toString().orEmpty())
            }
        })

        view.findViewById<TextInputLayout>(R.id.companyIDInputLayout)
            .updateTalkbackText(getString(R.string.accessibility_newonboarding_company_id))

        view.findViewById<TextInputEditText>(R.id.companyIDInput).hideKeyboardOnFocusChange()

        // The keyboard's done action goes through clickMainButton, so it takes the same path as a
        // tap on the main button; the lambda returns true.
        SelrofenEnterpriseUtil.attachEditTextDoneListener(view.findViewById<TextInputEditText>(R.id.companyIDInput)) {
            clickMainButton()
            true
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The unchecked cast throws ClassCastException if the fragment is hosted by any activity
        // other than NewOnboardingActivity.
        val activity = activity as NewOnboardingActivity
        val userType = activity.getUserType()
        SelrofenAnalytics.logEvent(getString(R.string.countly_aws_onboarding_sso_user_lands_on_the_company_id_screen), userType)
    }

    override fun getToolbarTitle() = resources.getString(R.string.newonboarding_sso_company_title)

    override fun getMainButtonStyle() = BaseNewOnboardingFragment.MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText() = resources.getString(R.string.newonboarding_sso_company_main_button)

    override fun onMainButtonClicked() {
        // Reads the live field text at click time rather than the last state; if the content view
        // is gone, an empty string is sent.
        val company = contentView?.findViewById<TextInputEditText>(R.id.companyIDInput)?.text?.toString().orEmpty()
        ssoCompanyViewModel.onContinueClicked(company)
    }

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingSSOCompanyState> = ssoCompanyViewModel

    override fun onViewStateChange(newState: OnboardingSSOCompanyState) {
        setMainButtonLoading(newState.loading)

        contentView?.let {
            val companyIDInput = it.findViewById<TextInputEditText>(R.id.companyIDInput)
            // setText would fire afterTextChanged and push the same value back to the view model.
            // Skipping it when the text already matches prevents that echo and keeps the user's
            // cursor where it is. When a new value is written, the cursor is moved to its end.
            if (companyIDInput.text.toString() != newState.companyId) {
                companyIDInput.setText(newState.companyId)
                companyIDInput.setSelection(companyIDInput.length())
            }

            // The field is locked while a request is loading, so the id cannot change mid-request.
            it.findViewById<TextInputLayout>(R.id.companyIDInputLayout).isEnabled = !newState.loading

            if (newState.companyIdError.isNullOrBlank() || newState.showErrorAsDialog) {
                it.findViewById<TextInputLayout>(R.id.companyIDInputLayout).isErrorEnabled = false
            } else {
                it.findViewById<TextInputLayout>(R.id.companyIDInputLayout).error = newState.companyIdError
            }
        }

        if (newState.showErrorAsDialog && !newState.companyIdError.isNullOrBlank()) {
            showErrorDialog(newState.isServerError, newState.companyIdError!!)
        }
    }

    private fun showErrorDialog(isServerError: Boolean, errorMessage: String) {
        val dialogTitle =
            if (isServerError)
                getString(R.string.multi_region_server_header)
            else
                getString(R.string.dialog_title_error)

        showAlertDialog(
            dialogTitle,
            errorMessage,
            true,
            getString(R.string.dialog_button_ok),
            DialogInterface.OnClickListener { _, _ ->
                ssoCompanyViewModel.resetRegistration()
            }
        )
    }
}
