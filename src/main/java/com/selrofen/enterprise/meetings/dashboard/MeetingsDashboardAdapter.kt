/*
 * Builds the meetings dashboard list by registering one delegate per row kind and mapping each
 * item to the view type of the delegate that draws it. The click listener is handed only to the
 * meeting delegate.
 */
package com.selrofen.enterprise.meetings.dashboard

import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.messages.adapter.delegates.SafeAdapter

class MeetingsDashboardAdapter(
    val meetingClickListener: MeetingClickListener
) : DelegateRecyclerAdapter() {

    init {
        // Catches any item that matches no known row kind, which getViewType maps to -1.
        addAdapter(VIEW_TYPE_UNKNOWN, SafeAdapter(this))
        addAdapter(VIEW_TYPE_MEETING, MeetingAdapter(meetingClickListener, this))
        addAdapter(VIEW_TYPE_MEETING_DATE_SEPARATOR, MeetingDateAdapter(this))
        addAdapter(VIEW_TYPE_MEETING_SECTION_HEADER, MeetingSectionHeaderAdapter(this))
    }

    override fun getViewType(item: Any) = when (item) {
        is MeetingDashboardItem.Meeting -> VIEW_TYPE_MEETING
        is MeetingDashboardItem.SectionHeader -> VIEW_TYPE_MEETING_SECTION_HEADER
        is MeetingDashboardItem.DateSeparator -> VIEW_TYPE_MEETING_DATE_SEPARATOR
        else -> VIEW_TYPE_UNKNOWN
    }

    interface MeetingClickListener {
        fun onMeetingClicked(meetingId: String)
        /**
         * meetingId may be null here, matching the optional id on Meeting.
         */
        fun onJoinMeetingClicked(passcode: String, meetingId: String?)
    }

    private companion object {
        const val VIEW_TYPE_UNKNOWN = -1
        const val VIEW_TYPE_MEETING_DATE_SEPARATOR = 100
        const val VIEW_TYPE_MEETING = 200
        const val VIEW_TYPE_MEETING_SECTION_HEADER = 300
    }

}
