/*
 * Renders date-separator rows for a delegating list adapter. The parent adapter routes
 * DateSeparator items here, a holder is built from the date header layout, and binding copies the
 * separator's ready-made text into it.
 */
package com.selrofen.enterprise.meetings.dashboard

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.util.inflate

class MeetingDateAdapter(
    private val parentAdapter: DelegateRecyclerAdapter
):
        DelegateAdapter<MeetingDateAdapter.MeetingDateViewHolder, MeetingDashboardItem.DateSeparator>(
                parentAdapter
        ) {

    override fun onCreateViewHolder(parent: ViewGroup): MeetingDateViewHolder {
        return MeetingDateViewHolder(
                parent.inflate(R.layout.layout_meeting_date_header)
        )
    }

    override fun onBindViewHolder(
            holder: MeetingDateViewHolder,
            item: MeetingDashboardItem.DateSeparator,
            payload: List<Any>
    ) {
        // Payloads are ignored, so every bind rewrites the whole text.
        holder.date.text = item.text
    }

    inner class MeetingDateViewHolder(layout: View) : RecyclerView.ViewHolder(layout){

        /**
         * Looked up once on first access and then cached, so rebinding a recycled holder skips the
         * view search.
         */
        val date: TextView by lazy { itemView.findViewById<TextView>(R.id.meetingDateText) }

    }
}
