/*
 * Loads the details of one meeting, picked by a PIN, and lets the user join it. refreshMeetingInfo
 * refreshes the meeting lists through the meetings manager and fetches dial-in info for the PIN.
 * It then looks for a meeting whose passcode equals the PIN, first among joinable and then among
 * upcoming meetings, and publishes the match as a MeetingInfo on displayState. joinMeeting checks
 * the PIN with the backend before asking the screen to join. Errors and navigation reach the
 * screen through the showError and actions members inherited from BaseViewModel.
 */
package com.selrofen.enterprise.meetings.details

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.lanbetro.interfaces.ChimeBaseUrlProvider
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.Action
import com.selrofen.enterprise.base.BaseViewModel
import com.selrofen.enterprise.meetings.util.MeetingUtil
import com.selrofen.enterprise.meetings.util.getInformalDisplayName
import com.selrofen.meetings.ChimeMeetingsManager
import com.selrofen.networking.meetings.ChimeNetworkClient
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.model.chime.DialInInfo
import com.selrofen.networking.model.chime.JoinableMeeting
import com.selrofen.networking.model.chime.Organizer
import com.selrofen.networking.model.chime.UpcomingMeeting
import com.selrofen.networking.model.chime.VerifyJoinMeetingRequest
import com.selrofen.util.SelrofenAppClock
import dagger.assisted.Assisted
import dagger.assisted.AssistedFactory
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * The PIN comes in through the assisted Factory, while the other dependencies are injected; it is
 * both the lookup key against meeting passcodes and the value sent in requests.
 */
class MeetingDetailsViewModel @AssistedInject constructor(
    @Assisted private val meetingPin: String,
    private val chimeMeetingsManager: ChimeMeetingsManager,
    private val chimeNetworkClient: ChimeNetworkClient,
    private val chimeBaseUrlProvider: ChimeBaseUrlProvider,
    private val appClock: SelrofenAppClock
) : BaseViewModel() {

    private val mutableDisplayState = MutableStateFlow<MeetingInfo?>(null)
    val displayState: StateFlow<MeetingInfo?> = mutableDisplayState.asStateFlow()

    fun refreshMeetingInfo() {
        viewModelScope.launch {
            // The state stays null until the first successful load, so only that first load shows
            // the progress dialog; later refreshes leave the old info on screen while they run.
            if (mutableDisplayState.value == null) {
                showProgressDialog()
            }

            // Refresh meetings up to one day ahead
            val refreshMeetingsResult =
                chimeMeetingsManager.refreshMeetings(appClock.millis + TimeUnit.DAYS.toMillis(1))

            val chimeRestClient = chimeNetworkClient.api
            // The dial-ins are requested even if the refresh failed, because both results are
            // checked only after both calls return; the dialog is dismissed only once both have
            // finished.
            val meetingDialInsResult = chimeRestClient.getMeetingDialIns(meetingPin)

            dismissProgressDialog()

            when (refreshMeetingsResult) {
                is SelrofenResult.Error -> {
                    showError(R.string.error_generic)
                    actions.emit(MeetingDetailsAction.Exit)
                }
                is SelrofenResult.Success -> {
                    // Without dial-in info the meeting is not shown at all, since MeetingInfo
                    // needs a DialInInfo; the getOrNull()!! calls below depend on this check
                    // having passed.
                    if (meetingDialInsResult is SelrofenResult.Error) {
                        showError(R.string.error_generic)
                        actions.emit(MeetingDetailsAction.Exit)
                        return@launch
                    }

                    val (joinableMeetingsList, upcomingMeetingsList) = refreshMeetingsResult.value
                    // Joinable meetings are searched first, so a PIN found in both lists is shown
                    // as joinable.
                    val joinableMeeting = joinableMeetingsList.joinableMeeting.find { it.passcode == meetingPin }
                    if (joinableMeeting != null) {
                        mapMeetingToMeetingInfo(
                            joinableMeeting,
                            meetingDialInsResult.getOrNull()!!,
                        )
                        return@launch
                    }

                    val upcomingMeeting = upcomingMeetingsList.upcomingMeetings.find { it.passcode == meetingPin }
                    if (upcomingMeeting != null) {
                        mapMeetingToMeetingInfo(
                            upcomingMeeting,
                            meetingDialInsResult.getOrNull()!!,
                        )
                        return@launch
                    }

                    // The refresh worked but neither list has the PIN, which is treated like a
                    // failed load.
                    showError(R.string.error_generic)
                    actions.emit(MeetingDetailsAction.Exit)
                }
            }
        }
    }

    /**
     * Upcoming meetings are always shown as not joinable; their type and times come from
     * getMeetingType.
     */
    private fun mapMeetingToMeetingInfo(upcomingMeeting: UpcomingMeeting, meetingDialIn: DialInInfo) {
        mutableDisplayState.value = MeetingInfo(
            meetingTitle = upcomingMeeting.summary,
            organizerInfo = upcomingMeeting.getOrganizerInfo(),
            meetingType = upcomingMeeting.getMeetingType(),
            formattedMeetingId = MeetingUtil.getFormattedMeetingId(upcomingMeeting.passcode),
            meetingLink = upcomingMeeting.passcode.getMeetingLink(),
            dialInInfo = meetingDialIn,
            isJoinable = false
        )
    }

    /**
     * Joinable meetings set isJoinable to true and take their scheduling info from
     * toMeetingSchedulingInfo.
     */
    private fun mapMeetingToMeetingInfo(joinableMeeting: JoinableMeeting, meetingDialIn: DialInInfo) {
        mutableDisplayState.value = MeetingInfo(
            meetingTitle = joinableMeeting.title,
            organizerInfo = joinableMeeting.getOrganizerInfo(),
            meetingType = joinableMeeting.toMeetingSchedulingInfo(),
            formattedMeetingId = MeetingUtil.getFormattedMeetingId(joinableMeeting.passcode),
            meetingLink = joinableMeeting.passcode.getMeetingLink(),
            dialInInfo = meetingDialIn,
            isJoinable = true,
        )
    }

    /**
     * Adds the passcode as one encoded path segment to the configured meetings URL, so passcode
     * "1234" on a base ending in "/meetings" gives a link ending in "/meetings/1234".
     */
    private fun String.getMeetingLink() =
        Uri.parse(chimeBaseUrlProvider.chimeMeetingsUrl).buildUpon().appendPath(this).build().toString()

    /**
     * Start and end are converted from MeetingUtil.UPCOMING_MEETING_TIME_UNIT to seconds; if that
     * unit were milliseconds, 90_000 would become 90. Any type other than Recurring is shown as
     * Scheduled.
     */
    private fun UpcomingMeeting.getMeetingType(): MeetingSchedulingInfo {
        val scheduledStart =
            MeetingUtil.UPCOMING_MEETING_TIME_UNIT.toSeconds(scheduledStartTime)
        val scheduledEnd =
            MeetingUtil.UPCOMING_MEETING_TIME_UNIT.toSeconds(scheduledEndTime)
        return if (meetingType == UpcomingMeeting.MeetingType.Recurring) {
            MeetingSchedulingInfo.Recurring(scheduledStart, scheduledEnd)
        } else {
            MeetingSchedulingInfo.Scheduled(scheduledStart, scheduledEnd)
        }
    }

    private fun JoinableMeeting.getOrganizerInfo() = organizer.getOrganizerInfo(chimeMeetingsManager.isMeetingSelfOrganized(this))

    private fun UpcomingMeeting.getOrganizerInfo() = organizer.getOrganizerInfo(chimeMeetingsManager.isMeetingSelfOrganized(this))

    /**
     * The meetings manager decides who organized the meeting; the organizer's informal display
     * name is used only when the current user did not organize it.
     */
    private fun Organizer.getOrganizerInfo(isSelfOrganized: Boolean) =
        if (isSelfOrganized) {
            MeetingOrganizerInfo.SelfOrganized
        } else {
            MeetingOrganizerInfo.OrganizerName(getInformalDisplayName())
        }

    /**
     * Scheduled and recurring meetings pass their times on without conversion and need both times
     * to be non-null. Every other type becomes Adhoc, with createdAt changed from milliseconds to
     * whole seconds, so 90_500 becomes 90.
     */
    private fun JoinableMeeting.toMeetingSchedulingInfo(): MeetingSchedulingInfo {
        return when (getMeetingType()) {
            JoinableMeeting.MeetingType.Scheduled -> MeetingSchedulingInfo.Scheduled(
                scheduledStartTime!!,
                scheduledEndTime!!
            )
            JoinableMeeting.MeetingType.Recurring -> MeetingSchedulingInfo.Recurring(
                scheduledStartTime!!,
                scheduledEndTime!!
            )
            else -> MeetingSchedulingInfo.Adhoc(TimeUnit.MILLISECONDS.toSeconds(createdAt))
        }
    }

    /**
     * A success emits JoinMeeting with the PIN. A 404 reports an invalid meeting ID and exits. Any
     * other error shows the generic message and emits no Exit, so the screen stays open.
     */
    fun joinMeeting() {
        viewModelScope.launch {
            val chimeRestClient = chimeNetworkClient.api

            val verifyJoinMeetingBody = VerifyJoinMeetingRequest(meetingPin)
            val verifyJoinMeetingResult = chimeRestClient.verifyJoinMeeting(verifyJoinMeetingBody)

            if (verifyJoinMeetingResult is SelrofenResult.Success) {
                actions.emit(MeetingDetailsAction.JoinMeeting(meetingPin))
            } else if (verifyJoinMeetingResult is SelrofenResult.Error) {
                if (verifyJoinMeetingResult.errorCode == 404) {
                    showError(R.string.invalid_meeting_id_error)
                    actions.emit(MeetingDetailsAction.Exit)
                } else {
                    showError(R.string.error_generic)
                }
            }
        }
    }

    @AssistedFactory
    interface Factory {
        fun create(meetingPin: String): MeetingDetailsViewModel
    }

    /**
     * The whole display state for the screen; each successful load replaces it as a whole.
     */
    data class MeetingInfo(
        val meetingTitle: String,
        val organizerInfo: MeetingOrganizerInfo,
        val meetingType: MeetingSchedulingInfo,
        val formattedMeetingId: String,
        val meetingLink: String,
        val dialInInfo: DialInInfo,
        val isJoinable: Boolean
    )

    interface MeetingOrganizerInfo {
        data class OrganizerName(val displayName: String) : MeetingOrganizerInfo
        object SelfOrganized : MeetingOrganizerInfo
    }

    interface MeetingSchedulingInfo {
        data class Adhoc(val startTimeSeconds: Long) : MeetingSchedulingInfo
        data class Scheduled(val startTimeSeconds: Long, val endTimeSeconds: Long) : MeetingSchedulingInfo
        data class Recurring(val startTimeSeconds: Long, val endTimeSeconds: Long) : MeetingSchedulingInfo
    }

    /**
     * One-shot navigation events: JoinMeeting carries the PIN as meetingId, and Exit is emitted
     * after any failed load.
     */
    sealed interface MeetingDetailsAction: Action {
        data class JoinMeeting(val meetingId: String): MeetingDetailsAction
        object Exit: MeetingDetailsAction
    }
}
