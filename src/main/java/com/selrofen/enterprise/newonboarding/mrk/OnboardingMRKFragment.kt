/*
 * Runs one onboarding screen that shows a code, a download button and an agreement checkbox, and
 * passes every user action to OnboardingMRKViewModel. Clicks, long-presses and checkbox changes
 * call view-model methods. The screen is then redrawn from each new OnboardingMRKState in
 * onViewStateChange. That method updates the code text, the loading state and the checkbox error.
 * It then opens at most one share sheet or error dialog. Each of these paths reports back to the
 * view model once shown or dismissed.
 */
package com.selrofen.enterprise.newonboarding.mrk

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.google.android.material.checkbox.MaterialCheckBox
import com.selrofen.analytics.SelrofenAnalytics
import com.selrofen.enterprise.R
import com.selrofen.enterprise.customviews.SelrofenTextButton
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel
import com.selrofen.enterprise.newonboarding.NewOnboardingActivity
import timber.log.Timber

class OnboardingMRKFragment : BaseNewOnboardingFragment<OnboardingMRKState>() {
    private val mrkViewModel: OnboardingMRKViewModel by viewModels()

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingMRKState> = mrkViewModel

    override fun getToolbarTitle(): CharSequence = requireContext().getString(R.string.newonboarding_mrk_title)

    override fun showToolbar(): Boolean {
        return true
    }

    override fun getMainButtonStyle(): MainButtonStyle = MainButtonStyle.PRIMARY_BUTTON_STYLE

    override fun getMainButtonText(): String = requireContext().getString(R.string.newonboarding_mrk_main_button)

    override fun onMainButtonClicked() {
        // The checkbox is read at click time. If the content view or checkbox is missing, `==
        // true` turns the null into false, so the view model is told the box is unchecked.
        val checkBox: MaterialCheckBox? = contentView?.findViewById(R.id.agreeCheckBox)
        mrkViewModel.onContinueClicked(checkBox?.isChecked == true)
    }

    override fun inflateContentView(
            inflater: LayoutInflater,
            container: ViewGroup,
            savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_mrk, container, false)
        ViewCompat.setAccessibilityHeading(view.findViewById(R.id.titleTextView), true)
        view.findViewById<SelrofenTextButton>(R.id.downloadButton).setOnClickListener {
            mrkViewModel.onDownloadClicked()
        }
        view.findViewById<TextView>(R.id.markCodeTextView).setOnLongClickListener {
            // A toast appears only when the view model returns true. A false return still consumes
            // the long-press.
            if (mrkViewModel.onCodeLongClicked()) {
                Toast
                        .makeText(
                                requireActivity(),
                                requireContext().getString(R.string.newonboarding_mrk_copied_toast),
                                Toast.LENGTH_SHORT
                        )
                        .show()
            }
            // Returning true marks the long-click as handled, so Android performs no further
            // long-press handling for this view.
            true
        }

        view.findViewById<MaterialCheckBox>(R.id.agreeCheckBox).setOnCheckedChangeListener { _, isChecked ->
            mrkViewModel.onCheckboxCheckChanged(isChecked)
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host activity to be NewOnboardingActivity; any other host throws
        // ClassCastException here.
        val userType = (activity as NewOnboardingActivity).getUserType()
        SelrofenAnalytics.logEvent(getString(R.string.countly_aws_onboarding_sso_user_lands_on_the_mrk_screen),
            userType)
    }

    override fun onViewStateChange(newState: OnboardingMRKState) {
        // View updates are skipped while no content view exists. The dialog checks below still run
        // regardless.
        contentView?.let {
            setMainButtonLoading(newState.loading)
            it.findViewById<TextView>(R.id.markCodeTextView).text = newState.code
            it.findViewById<TextView>(R.id.agreedRequiredTextView).visibility =
                if (newState.showCheckboxRequiredError) View.VISIBLE else View.GONE
            // Focus moves to the checkbox only while the error text is visible.
            if (newState.showCheckboxRequiredError) {
                it.findViewById<MaterialCheckBox>(R.id.agreeCheckBox).requestFocusFromTouch()
            }
        }
        // The checks run in priority order: download, then password-change error, then
        // registration error. If showDownloadMRKDialog is set but the code is empty, nothing is
        // shown, and the lower-priority errors are skipped too.
        if (newState.showDownloadMRKDialog) {
            if (newState.code.isNotEmpty()) {
                showDownloadMRKDialog(newState.code)
            }
        } else if (newState.showPasswordChangeError) {
            showPasswordChangeErrorDialog()
        } else if (!newState.registrationFailError.isNullOrEmpty()) {
            showRegisterErrorDialog(newState.registrationFailError)
        }
    }

    private fun showDownloadMRKDialog(mrk: String) {
        val mrkTitle = getString(R.string.newonboarding_mrk_title)
        val shareMrkIntent = Intent().apply {
            action = Intent.ACTION_SEND
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, mrkTitle);
            putExtra(Intent.EXTRA_TEXT, mrk)
        }
        // This is null when there is no activity or when no installed app resolves ACTION_SEND.
        // Either case falls through to the error branch.
        activity?.packageManager?.let { shareMrkIntent.resolveActivity(it) }?.also {
            Timber.d("Launching share MRK intent")
            startActivity(Intent.createChooser(shareMrkIntent, mrkTitle))
        } ?: run {
            Timber.e("No applications available for sharing")
            showError(getString(R.string.no_application_available))
        }
        // This runs after both the share and the error branch, so the view model is notified
        // whether or not sharing could start.
        mrkViewModel.onDownloadMRKShown()
    }

    private fun showPasswordChangeErrorDialog() {
        val okCallback = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            // The view model is notified only when OK is pressed, not when the dialog is shown.
            mrkViewModel.onPasswordChangeErrorShown()
        }
        showAlertDialog(
            requireContext().getString(R.string.dialog_title_error),
            requireContext().getString(R.string.msg_password_changed_externally),
            true,
            requireContext().getString(R.string.dialog_button_ok),
            okCallback
        )
    }

    private fun showRegisterErrorDialog(registrationFailError: String) {
        val okCallback = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            // As with the password dialog, the view model is notified only on the OK click.
            mrkViewModel.onRegisterFailErrorShown()
        }
        showAlertDialog(
            requireContext().getString(R.string.dialog_title_error),
            registrationFailError,
            true,
            requireContext().getString(R.string.dialog_button_ok),
            okCallback
        )
    }

    companion object {
        fun newInstance(code: String, isGuest: Boolean): OnboardingMRKFragment {
            return OnboardingMRKFragment().apply {
                // The code and guest flag are stored under the literal keys "CODE_ARG" and
                // "GUEST_ARG"; anything reading the arguments must use the same strings.
                arguments = bundleOf("CODE_ARG" to code, "GUEST_ARG" to isGuest)
            }
        }
    }
}
