/*
 * Shows the onboarding screen that is displayed while syncing runs, and turns each
 * OnboardingSyncingState from its fragment-scoped view model into screen changes. Each state sets
 * the progress message, then either opens one of two error dialogs or navigates to the dashboard
 * once syncing has finished. The dialog buttons report back to the view model that the error was
 * shown. The screen has a toolbar but no back button and no main button.
 */
package com.selrofen.enterprise.newonboarding.syncing

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.fragment.app.viewModels
import com.selrofen.enterprise.R
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingFragment
import com.selrofen.enterprise.newonboarding.BaseNewOnboardingViewModel

class OnboardingSyncingFragment : BaseNewOnboardingFragment<OnboardingSyncingState>() {

    companion object {
        fun newInstance() = OnboardingSyncingFragment()
    }

    /**
     * Scoped to this fragment by viewModels(), and handed to the base class through
     * getFragmentViewModel.
     */
    private val syncingViewModel: OnboardingSyncingViewModel by viewModels()

    override fun inflateContentView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_onboarding_syncing, container, false)

        // Marks the title as an accessibility heading so screen readers can jump to it.
        ViewCompat.setAccessibilityHeading(view.findViewById<TextView>(R.id.titleTextView), true)

        return view
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.newonboarding_syncing_title)
    }

    override fun getMainButtonStyle(): MainButtonStyle {
        return MainButtonStyle.NONE
    }

    override fun onViewStateChange(newState: OnboardingSyncingState) {
        // contentView can be null, and then the safe call skips the message update.
        val view = contentView

        view?.findViewById<TextView>(R.id.syncingMessageTextView)?.run {
            text = newState.syncUpdateMessage
            // A null or empty message hides the view, so it takes no layout space.
            visibility = if (!newState.syncUpdateMessage.isNullOrEmpty()) View.VISIBLE else View.GONE
        }

        when {
            // Only the first true flag acts. If both error flags are set, only the password-change
            // dialog shows. Navigation happens only when neither error flag is set.
            newState.showPasswordChangeErrorDialog -> {
                showPasswordChangeErrorDialog()
            }
            newState.showSyncErrorDialog -> {
                showSyncingErrorDialog()
            }
            newState.finishedSyncing -> {
                syncingViewModel.navigateToDashboard()
            }
        }
    }

    override fun getFragmentViewModel(): BaseNewOnboardingViewModel<OnboardingSyncingState> {
        return syncingViewModel
    }

    private fun showSyncingErrorDialog() {
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            // Dismisses first, then tells the view model that the error was handled.
            syncingViewModel.onSyncingErrorShown()
        }
        showAlertDialog(
                requireContext().getString(R.string.dialog_title_error),
                requireContext().getString(R.string.event_string_an_unknown_error_occurred),
                true,
                requireContext().getString(R.string.dialog_button_reset),
                listener
        )
    }

    private fun showPasswordChangeErrorDialog() {
        val listener = DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
            syncingViewModel.onPasswordChangeErrorShown()
        }
        showAlertDialog(
                requireContext().getString(R.string.dialog_title_error),
                requireContext().getString(R.string.msg_password_changed_externally),
                true,
                requireContext().getString(R.string.dialog_button_ok),
                listener
        )
    }

    override fun isVMBackPressedEnable(): Boolean = true

    override fun showBackButton(): Boolean = false

    override fun showToolbar(): Boolean = true
}
