package com.selrofen.enterprise.meetings.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.databinding.LayoutMeetingBinding
import com.selrofen.enterprise.meetings.util.getInformalDisplayName
import com.selrofen.enterprise.util.getFormattedDate

/**
 * Meeting cards of the dashboard: tapping the card opens its details, the join button hands the
 * passcode (and the meeting ID of a meeting in progress) to the click listener.
 */
class MeetingAdapter(
    private val meetingClickListener: MeetingsDashboardAdapter.MeetingClickListener,
    parentAdapter: DelegateRecyclerAdapter
) : DelegateAdapter<MeetingAdapter.MeetingViewHolder, MeetingDashboardItem.Meeting>(parentAdapter) {

    override fun onCreateViewHolder(parent: ViewGroup): MeetingViewHolder {
        return MeetingViewHolder(
            LayoutMeetingBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
    }

    override fun onBindViewHolder(
        holder: MeetingViewHolder,
        item: MeetingDashboardItem.Meeting,
        payload: List<Any>
    ) {
        val binding = holder.binding
        val context = binding.root.context
        binding.meetingTitle.text = item.title

        // Times are in seconds; an ad hoc meeting has no end, so only its start is shown.
        val startTime = item.startTimeSeconds.getFormattedDate(context, TIME_FORMAT, true)
        binding.meetingTime.text = item.endTimeSeconds?.let {
            "%s - %s".format(startTime, it.getFormattedDate(context, TIME_FORMAT, true))
        } ?: startTime

        binding.organizerInfo.text = if (item.isSelfOrganized) {
            context.getString(R.string.meeting_organizer_self_organizer)
        } else {
            context.getString(R.string.meeting_organizer_invited_by_template, item.organizer.getInformalDisplayName())
        }

        binding.meetingCardViewContainer.setOnClickListener {
            meetingClickListener.onMeetingClicked(item.passcode)
        }
        binding.buttonJoinMeeting.setOnClickListener {
            meetingClickListener.onJoinMeetingClicked(item.passcode, item.meetingId)
        }
    }

    class MeetingViewHolder(val binding: LayoutMeetingBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        const val TIME_FORMAT = "h:mm a"
    }
}
