/*
 * Shows two cards, one to enter the MRK and one to reset the account, and passes each tap to
 * ContinueWithoutTransferringViewModel. Each MRKOrResetState the view model publishes reaches
 * onViewStateChange, which opens the reset dialog or the password-change error dialog and toasts
 * any error. The user's answer in each dialog goes back to the view model. The email comes in
 * through the arguments bundle that newInstance builds.
 */
package com.selrofen.enterprise.newonboarding.resetmrk

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel

class ContinueWithoutTransferringFragment :
    BaseNewOnboardingFragment<MRKOrResetState>() {
    /**
     * Scoped to this fragment and handed to the base class through getFragmentViewModel, so both
     * use the same instance.
     */
    private val viewModel: ContinueWithoutTransferringViewModel by viewModels()

    override fun getToolbarTitle() =
        getString(R.string.newonboarding_qr_code_no_other_device_button_new)
            override fun getMainButtonStyle() = MainButtonStyle.NONE
    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<MRKOrResetState> = viewModel

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_reset_mrk, container, false)
        // Marks the title as a heading so screen readers can jump to it.
        ViewCompat.setAccessibilityHeading(view.findViewById<TextView>(R.id.titleTextView), true)
        view.findViewById<CardView>(R.id.enterMRKView).setOnClickListener { viewModel.onEnterMRKButtonClicked() }
        view.findViewById<CardView>(R.id.resetAccountView).setOnClickListener { viewModel.onResetButtonClicked() }

        return view
    }

    override fun onViewStateChange(newState: MRKOrResetState) {
        newState.apply {
            // Because of the else, only the reset dialog opens when both flags are set in the same
            // state.
            if (showResetAccountDialog) {
                showResetAccountDialog()
            } else if (showPasswordChangeDialog) {
                showPasswordChangeErrorDialog()
            }

            // Checked apart from the dialogs, so a toast can appear alongside either one; null and
            // blank messages are skipped.
            if (!error.isNullOrBlank()) {
                showToast(error, Toast.LENGTH_SHORT)
            }
        }
    }

    private fun showPasswordChangeErrorDialog() {
        val onClickListener = DialogInterface.OnClickListener { dialog, _ ->
            run {
                // Closes the dialog first, then tells the view model the user acknowledged the
                // password change.
                dialog.dismiss()
                viewModel.onPasswordChangeDialogConfirmed()
            }
        }
        showAlertDialog(
            requireContext().getString(R.string.dialog_title_error),
            requireContext().getString(R.string.msg_password_changed_externally),
            true,
            requireContext().getString(R.string.dialog_button_ok),
            onClickListener
        )
    }

    private fun showResetAccountDialog() {
        val onClickListener = DialogInterface.OnClickListener { dialog, which ->
            run {
                dialog.dismiss()
                // Both buttons share this listener, so the button id decides: Reset gives true and
                // Cancel gives false.
                val isResetAccountConfirmed = which == DialogInterface.BUTTON_POSITIVE
                viewModel.onResetAccountDialogConfirmed(isResetAccountConfirmed)
            }
        }
        showAlert(
            getString(R.string.dialog_title_reset_your_account),
            getString(R.string.registration_master_key_reset_warning),
            true,
            getString(R.string.dialog_button_reset),
            onClickListener,
            getString(R.string.dialog_button_cancel),
            onClickListener
        )
    }

    override fun isVMBackPressedEnable() = true

    override fun showToolbar() = true

    companion object {
        fun newInstance(email: String): ContinueWithoutTransferringFragment =
            ContinueWithoutTransferringFragment().apply {
                // The key must match whatever reads the email back from the arguments.
                arguments = bundleOf("email_arg" to email)
            }
    }
}
