/*
 * Checks a meeting passcode entered by the user against the Chime network client and reports the
 * outcome in two ways. A failure sets displayState to an error holding a string resource for the
 * message. A success emits a JoinMeeting action through the base class's actions flow. Each check
 * first resets the state to NoError, so an earlier error clears while the request runs.
 */
package com.selrofen.enterprise.meetings.join

import androidx.annotation.StringRes
import androidx.lifecycle.viewModelScope
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.Action
import com.selrofen.enterprise.base.BaseViewModel
import com.selrofen.networking.meetings.ChimeNetworkClient
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.model.chime.VerifyJoinMeetingRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class MeetingIDEntryViewModel(
    private val chimeNetworkClient: ChimeNetworkClient
) : BaseViewModel() {
    val displayState = MutableStateFlow<MeetingIDEntryState>(MeetingIDEntryState.NoError)
    val displayState_2: StateFlow<MeetingIDEntryState>
        get() = displayState.asStateFlow()

    interface MeetingIDEntryState {
        object NoError : MeetingIDEntryState

        data class Error(@StringRes val errorResId: Int) : MeetingIDEntryState
    }

    interface MeetingIDEntryAction : Action {
        data class JoinMeeting(val meetingID: String) : MeetingIDEntryAction
    }

    fun verifyMeetingPasscode(meetingPasscode: String) {
        displayState.value = MeetingIDEntryState.NoError
        viewModelScope.launch {
            val result =
                chimeNetworkClient.api.verifyJoinMeeting(VerifyJoinMeetingRequest(meetingPasscode))
            when (result) {
                is SelrofenResult.Error -> handleVerifyJoinMeetingError(result)
                is SelrofenResult.Success -> actions.emit(MeetingIDEntryAction.JoinMeeting(meetingPasscode))
            }
        }
    }

    private fun handleVerifyJoinMeetingError(error: SelrofenResult.Error) {
        // Only error code 404 maps to the invalid-meeting-ID message; any other code, such as 500,
        // falls back to the generic error.
        displayState.value = if (error.errorCode == MEETING_ID_NOT_FOUND_ERROR) {
            MeetingIDEntryState.Error(R.string.invalid_meeting_id_error)
        } else {
            MeetingIDEntryState.Error(R.string.error_generic)
        }
    }

    companion object {
        private const val MEETING_ID_NOT_FOUND_ERROR = 404
    }
}
