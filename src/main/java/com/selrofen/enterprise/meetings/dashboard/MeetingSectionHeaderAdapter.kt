/*
 * Renders section-header rows for a delegating list adapter. The parent routes SectionHeader items
 * here, a holder is inflated from the section header layout, and binding turns the item's string
 * resource id into the displayed text.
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

class MeetingSectionHeaderAdapter(
    private val parentAdapter: DelegateRecyclerAdapter
) :
    DelegateAdapter<MeetingSectionHeaderAdapter.MeetingSectionViewHolder, MeetingDashboardItem.SectionHeader>(parentAdapter) {

    override fun onCreateViewHolder(parent: ViewGroup): MeetingSectionViewHolder {

        return MeetingSectionViewHolder(
            parent.inflate(R.layout.layout_meeting_section_header)
        )

    }

    override fun onBindViewHolder(
        holder: MeetingSectionViewHolder,
        item: MeetingDashboardItem.SectionHeader,
        payload: List<Any>
    ) {
        // Resolves through the holder's own context, so the text follows that view's current
        // configuration at bind time; payloads are ignored.
        holder.meetingSection.text =
            holder.itemView.context.getString(item.stringRes)
    }

    inner class MeetingSectionViewHolder(layout: View) : RecyclerView.ViewHolder(layout) {

        val meetingSection: TextView by lazy { itemView.findViewById<TextView>(R.id.meeting_section) }

    }

}
