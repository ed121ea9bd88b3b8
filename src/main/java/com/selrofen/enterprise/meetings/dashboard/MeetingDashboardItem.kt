/*
 * Defines the closed set of row kinds a meetings dashboard list holds: meetings, section headers
 * and date separators.
 */
package com.selrofen.enterprise.meetings.dashboard

import com.selrofen.networking.model.chime.Organizer

sealed class MeetingDashboardItem {
    data class Meeting(
        val title: String,
        val organizer: Organizer,
        val startTimeSeconds: Long,
        val endTimeSeconds: Long?,
        val passcode: String,
        val isSelfOrganized: Boolean = false,
        val isJoinable: Boolean = false,
        val meetingId: String? = null
    ) : MeetingDashboardItem()

    /**
     * Holds a string resource id, which is resolved to text only when the row is bound.
     */
    data class SectionHeader(val stringRes: Int) : MeetingDashboardItem()

    data class DateSeparator(val text: String) : MeetingDashboardItem()
}
