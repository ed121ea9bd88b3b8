/*
 * Loads the coming day's Chime meetings through the meetings manager, turns them into one flat
 * list of dashboard items and publishes it as state. The list has the in-progress section first,
 * then upcoming meetings grouped under date separators. Joining or starting a meeting first
 * registers the Chime profile, then builds a meetings URL carrying the handoff token and emits it
 * through the inherited actions stream for the screen to open. Declining and running-late calls go
 * straight to the network API and only surface a generic error when they fail.
 */
package com.selrofen.enterprise.meetings.dashboard

import android.net.Uri
import androidx.lifecycle.viewModelScope
import com.lanbetro.interfaces.ChimeBaseUrlProvider
import com.selrofen.enterprise.App
import com.selrofen.enterprise.R
import com.selrofen.enterprise.base.Action
import com.selrofen.enterprise.base.BaseViewModel
import com.selrofen.enterprise.meetings.util.MeetingUtil
import com.selrofen.enterprise.util.SelrofenBuildUtils
import com.selrofen.enterprise.util.getFormattedDate
import com.selrofen.meetings.ChimeMeetingsManager
import com.selrofen.networking.meetings.ChimeNetworkClient
import com.selrofen.networking.model.SelrofenResult
import com.selrofen.networking.model.chime.JoinableMeeting
import com.selrofen.networking.model.chime.RunningLateRequest
import com.selrofen.networking.model.chime.UpcomingMeeting
import com.selrofen.util.SelrofenAppClock
import com.selrofen.util.logNetworkError
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

class MeetingsDashboardViewModel @Inject constructor(
    private val chimeMeetingsManager: ChimeMeetingsManager,
    private val appClock: SelrofenAppClock,
    private val baseUrlProvider: ChimeBaseUrlProvider,
    private val chimeNetworkClient: ChimeNetworkClient,
    private val buildUtils: SelrofenBuildUtils,
) : BaseViewModel() {

    /**
     * Starts as an empty ShowMeetings list, so collectors see an empty dashboard until the first
     * successful refresh; only this class writes it, and displayState exposes it read-only.
     */
    private val mutableDisplayState: MutableStateFlow<MeetingsDashboardState> =
        MutableStateFlow(MeetingsDashboardState.ShowMeetings(listOf()))
    val displayState: StateFlow<MeetingsDashboardState> = mutableDisplayState

    fun refreshMeetings() {
        viewModelScope.launch {
            Timber.d("Refreshing meetings")
            try {
                // Despite the name, this is an absolute timestamp: now plus 24 hours. For example,
                // now = 1,000 ms gives 86,401,000 ms, which is what the manager receives.
                val dayInMillis = appClock.millis + TimeUnit.DAYS.toMillis(1)
                (chimeMeetingsManager.refreshMeetings(dayInMillis)).let { result ->
                    when (result) {
                        is SelrofenResult.Error -> {
                            // On any error other than 409 the state is left unchanged, so the
                            // previously shown list stays on screen.
                            Timber.d("Failed to refresh Meetings ${result.exception}")
                            // HTTP 409: the Chime account conflicts with another one
                            if (result.errorCode == 409) {
                                mutableDisplayState.value =
                                    MeetingsDashboardState.ShowChimeAccountConflictError
                            }
                        }
                        is SelrofenResult.Success -> {
                            // Joinable meetings come before upcoming ones. Each helper returns an
                            // empty list for empty input, so a section with no meetings also gets
                            // no header.
                            val dashboardItems = mutableListOf<MeetingDashboardItem>().apply {
                                addAll(createJoinableMeetingsSection(result.value.first.joinableMeeting))
                                addAll(createUpcomingMeetingsSection(result.value.second.upcomingMeetings))
                            }
                            // A success replaces whatever was shown before, including the
                            // account-conflict error state.
                            mutableDisplayState.value = MeetingsDashboardState.ShowMeetings(dashboardItems)
                            Timber.d("Updated Meetings $dashboardItems")
                        }
                    }
                }
            } catch (e: Exception) {
                // Thrown exceptions are only logged; the state keeps its previous value.
                Timber.d("Exception while refreshing meetings : $e")
            }
        }
    }

    /**
     * Sorting by start time makes each date separator appear once, directly before the first
     * meeting on that date. For example, Mon 15:00, Tue 10:00 and Mon 09:00 become header, Mon,
     * 09:00, 15:00, Tue, 10:00.
     */
    private fun createUpcomingMeetingsSection(upcomingMeetings: List<UpcomingMeeting>): List<MeetingDashboardItem> {
        // Keep track of dates we create separators for so we don't create duplicates
        val dateList = mutableSetOf<String>()

        return if (upcomingMeetings.isNotEmpty()) {
            mutableListOf<MeetingDashboardItem>().apply {
                add(MeetingDashboardItem.SectionHeader(R.string.section_upcoming_meetings))

                upcomingMeetings.sortedBy { it.scheduledStartTime }.forEach { meeting ->
                    val meetingDateInfo = meeting.scheduledStartTime.getFormattedDate(
                        App.appContext.context,
                        MEETING_DATE_FORMAT,
                        false,
                        MeetingUtil.UPCOMING_MEETING_TIME_UNIT
                    )
                    // The set is keyed on the formatted string, so meetings whose dates format to
                    // the same text share one separator.
                    if (!dateList.contains(meetingDateInfo)) {
                        add(MeetingDashboardItem.DateSeparator(meetingDateInfo))
                        dateList.add(meetingDateInfo)
                    }

                    // Convert scheduled start + end times to seconds to unify with joinable meeting API response
                    val scheduledStartTime =
                        MeetingUtil.UPCOMING_MEETING_TIME_UNIT.toSeconds(meeting.scheduledStartTime)
                    val scheduledEndTime =
                        MeetingUtil.UPCOMING_MEETING_TIME_UNIT.toSeconds(meeting.scheduledEndTime)

                    add(
                        with(meeting) {
                            // Upcoming entries are marked not joinable and carry no meeting id;
                            // only entries from the joinable section get an id.
                            MeetingDashboardItem.Meeting(
                                summary,
                                organizer,
                                scheduledStartTime,
                                scheduledEndTime,
                                passcode,
                                chimeMeetingsManager.isMeetingSelfOrganized(this),
                                false,
                                null
                            )
                        }
                    )
                }
            }
        } else emptyList()
    }

    /**
     * Unlike the upcoming section, joinable meetings are not sorted and keep the order the manager
     * returned.
     */
    private fun createJoinableMeetingsSection(joinableMeetings: List<JoinableMeeting>): List<MeetingDashboardItem> {
        return if (joinableMeetings.isNotEmpty()) {
            mutableListOf<MeetingDashboardItem>().apply {
                add(MeetingDashboardItem.SectionHeader(R.string.section_meetings_in_progress))
                addAll(
                    joinableMeetings.map {
                        // When there is no scheduled start, createdAt is converted from
                        // milliseconds to seconds, truncating. For example, 1,700,000,000,500 ms
                        // becomes 1,700,000,000 s, which matches the seconds used for upcoming
                        // meetings.
                        MeetingDashboardItem.Meeting(
                            it.title,
                            it.organizer,
                            it.scheduledStartTime
                                ?: TimeUnit.MILLISECONDS.toSeconds(it.createdAt),
                            it.scheduledEndTime,
                            it.passcode,
                            chimeMeetingsManager.isMeetingSelfOrganized(it),
                            isJoinable = true,
                            it.id
                        )
                    }
                )
            }
        } else emptyList()
    }

    /**
     * The profile is registered again on every join, because the handoff token from that call goes
     * into the URL.
     */
    fun joinMeeting(passcode: String) {
        viewModelScope.launch {
            when (val result = chimeMeetingsManager.registerChimeProfile()) {
                is SelrofenResult.Error -> {
                    showError(R.string.error_generic)
                }
                is SelrofenResult.Success -> {
                    // For passcode 123 the path gains the segment 123, followed by Token and
                    // selrofen=true query parameters.
                    val url = Uri.parse(baseUrlProvider.chimeMeetingsUrl)
                        .buildUpon()
                        .appendPath(passcode)
                        .appendQueryParameter("Token", result.value?.handoffToken)
                        .appendQueryParameter("selrofen", "true").apply {
                            // apply returns the same builder, so the optional asset-group
                            // parameter added here for non-production builds is part of the URL
                            // that build() produces.
                            if (!buildUtils.isProductionVariant()) {
                                appendQueryParameter("asset-group", "current")
                            }
                        }
                        .build()
                        .toString()

                    // The URL is emitted as an action rather than stored in displayState.
                    actions.emit(MeetingsDashboardAction.OpenUrl(url))
                }
            }
        }
    }

    /**
     * Success results are ignored; an error is logged and then shown as the generic message.
     */
    private fun showErrorIfNeeded(result: SelrofenResult<*>) {
        if (result is SelrofenResult.Error) {
            result.exception.logNetworkError()

            showError(R.string.error_generic)
        }
    }

    /**
     * A successful decline changes no state; the dashboard list is not refreshed here.
     */
    fun declineMeeting(meetingId: String) {
        viewModelScope.launch {
            showErrorIfNeeded(
                chimeNetworkClient.api.declineMeeting(
                    meetingId
                )
            )
        }
    }

    /**
     * Long.toInt keeps only the low 32 bits, so seconds must fit in an Int to reach the API
     * unchanged.
     */
    fun notifyMeetingRunningLate(meetingId: String, seconds: Long) {
        viewModelScope.launch {
            showErrorIfNeeded(
                chimeNetworkClient.api.runningLate(
                    meetingId,
                    RunningLateRequest(seconds.toInt())
                )
            )
        }
    }

    /**
     * Follows the same registration and URL flow as joinMeeting, but uses the path segment new and
     * asks for a unique pin type instead of using a passcode.
     */
    fun startInstantMeeting() {
        viewModelScope.launch {
            when (val result = chimeMeetingsManager.registerChimeProfile()) {
                is SelrofenResult.Error -> {
                    showError(R.string.error_generic)
                }
                is SelrofenResult.Success -> {
                    val url = Uri.parse(baseUrlProvider.chimeMeetingsUrl)
                        .buildUpon()
                        .appendPath("new")
                        .appendQueryParameter("pinType", "unique")
                        .appendQueryParameter("Token", result.value?.handoffToken)
                        .appendQueryParameter("selrofen", "true").apply {
                            if (!buildUtils.isProductionVariant()) {
                                appendQueryParameter("asset-group", "current")
                            }
                        }
                        .build()
                        .toString()

                    actions.emit(MeetingsDashboardAction.OpenUrl(url))
                }
            }
        }
    }

    /**
     * These are the two screen states: a list of items, or the account-conflict error set by a 409
     * refresh failure.
     */
    sealed interface MeetingsDashboardState {
        data class ShowMeetings(val dashboardItems: List<MeetingDashboardItem>) : MeetingsDashboardState
        /**
         * Carries no data; it is only reached from the 409 branch of refreshMeetings.
         */
        object ShowChimeAccountConflictError : MeetingsDashboardState
    }

    /**
     * These are one-off events sent through the inherited actions stream instead of the state
     * flow.
     */
    sealed interface MeetingsDashboardAction : Action {
        data class OpenUrl(val url: String) : MeetingsDashboardAction
    }

    companion object {
        /**
         * A date-format pattern that yields text such as Mon, Jan 05, with no year.
         */
        private const val MEETING_DATE_FORMAT = "EEE, MMM dd"
    }
}
