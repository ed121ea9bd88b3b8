/*
 * Dialog for typing a meeting ID, built in code as a vertical column of input field, error line
 * and join button. The button stays disabled until the input holds non-blank text; a tap strips
 * whitespace and asks the view model to verify the ID. While the view is started, the view model's
 * display state drives the error line. Its JoinMeeting action sets the JOIN_MEETING_RESULT_KEY
 * fragment result with the ID and closes the dialog.
 */
package com.selrofen.enterprise.meetings.join

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.Action
import com.selrofen.enterprise.base.BaseDialogFragment
import com.selrofen.enterprise.di.modules.ApplicationModule
import com.selrofen.enterprise.meetings.util.MeetingUtil
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * Dialog where the user types a meeting ID; the ID is checked with the meetings service and, when
 * valid, handed back to the dashboard as the "JoinMeetingResult" fragment result. An empty ID is
 * never sent.
 */
class MeetingIDEntryFragment : BaseDialogFragment() {

    /**
     * The factory ignores modelClass and always builds MeetingIDEntryViewModel, using the network
     * client of the active session from ApplicationModule.
     */
    private val viewModel: MeetingIDEntryViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val appContext = ApplicationModule.providesSelrofenAppContext()
                val session = ApplicationModule.providesActiveSession(
                    ApplicationModule.providesSessionManager(appContext)
                )
                @Suppress("UNCHECKED_CAST")
                return MeetingIDEntryViewModel(ApplicationModule.providesChimeNetworkClient(session)) as T
            }
        }
    }

    /**
     * These view references are set only between onCreateView and onDestroyView. That is why the
     * text listener and renderState check them for null.
     */
    private var meetingIdInput: EditText? = null
    private var errorText: TextView? = null
    private var joinButton: Button? = null

    override val actionFlow: Flow<Action>
        get() = viewModel.sharedActions

    override fun onAction(action: Action) {
        // Only JoinMeeting is handled; any other action is ignored.
        if (action is MeetingIDEntryViewModel.MeetingIDEntryAction.JoinMeeting) {
            setFragmentResult(
                MeetingUtil.JOIN_MEETING_RESULT_KEY,
                bundleOf(MeetingUtil.VALID_MEETING_ID_KEY to action.meetingID)
            )
            dismiss()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // 16 dp converted to pixels for the padding on every side; at a density of 2.0 this gives
        // 32 px.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val input = EditText(context).apply {
            id = View.generateViewId()
            // The hint is the meeting ID string resource with an empty argument filled in.
            hint = getString(R.string.share_info_meeting_id, "")
            inputType = InputType.TYPE_CLASS_NUMBER
            // Any edit hides an earlier error. The button is enabled only while the text has a
            // non-whitespace character, so typing spaces alone leaves it off.
            doAfterTextChanged { text ->
                joinButton?.isEnabled = !text.isNullOrBlank()
                errorText?.visibility = View.GONE
            }
        }
        val error = TextView(context).apply { visibility = View.GONE }
        val join = Button(context).apply {
            text = getString(R.string.call_message_join_meeting)
            isEnabled = false
            setOnClickListener { onJoinClicked() }
        }
        meetingIdInput = input
        errorText = error
        joinButton = join
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(input)
            addView(error)
            addView(join)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts when it returns, so
            // state is rendered only while the dialog is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.displayState_2.collect(::renderState)
            }
        }
    }

    private fun onJoinClicked() {
        // Spaces from a formatted ID ("1234 56 7890") are dropped before the check.
        val meetingId = meetingIdInput?.text?.toString()?.filterNot { it.isWhitespace() }.orEmpty()
        // Since the button is disabled for blank text, this mainly covers an input that is gone.
        // Either way, an empty ID is shown as an error instead of being sent.
        if (meetingId.isEmpty()) {
            renderState(MeetingIDEntryViewModel.MeetingIDEntryState.Error(R.string.invalid_meeting_id_error))
            return
        }
        viewModel.verifyMeetingPasscode(meetingId)
    }

    private fun renderState(state: MeetingIDEntryViewModel.MeetingIDEntryState) {
        // A state that arrives after the view is destroyed is dropped.
        val error = errorText ?: return
        if (state is MeetingIDEntryViewModel.MeetingIDEntryState.Error) {
            error.text = getString(state.errorResId)
            error.visibility = View.VISIBLE
        } else {
            error.visibility = View.GONE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not hold on to views that have been destroyed.
        meetingIdInput = null
        errorText = null
        joinButton = null
    }

    companion object {
        /**
         * Returns false only when there is no fragment manager. Otherwise it returns true,
         * including when a dialog with this tag is already showing and no second one is added.
         */
        fun showDialog(fragmentManager: FragmentManager?): Boolean {
            if (fragmentManager == null) {
                return false
            }
            if (fragmentManager.findFragmentByTag(MeetingIDEntryFragment::class.simpleName) == null) {
                MeetingIDEntryFragment().show(fragmentManager, MeetingIDEntryFragment::class.simpleName)
            }
            return true
        }
    }
}
