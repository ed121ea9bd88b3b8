/*
 * Binds DashboardHeaderModel items into header rows of a DelegateRecyclerAdapter. Each holder
 * finds its two views once, creation wires the clear button to the click listener a single time,
 * and every bind only sets the text and the button's visibility, so recycled holders need no extra
 * setup.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.util.inflate

/**
 * Shows a section header (unread, pinned, rooms or DMs); the unread header offers a button that
 * clears all unread messages.
 */
class DashboardHeaderModelDelegateAdapter(
    private val context: Context,
    private val clickListener: DashboardHeaderModelClickListener,
    adapter: DelegateRecyclerAdapter
) : DelegateAdapter<DashboardHeaderModelDelegateAdapter.ViewHolder, DashboardHeaderModel>(adapter) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerText: TextView = view.findViewById(R.id.headerText)
        val clearAllButton: View = view.findViewById(R.id.clearAllButton)
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val holder = ViewHolder(parent.inflate(R.layout.layout_dashboard_unread_header))
        // Set once per holder: the callback takes no item, so it stays correct whichever header
        // the holder shows later.
        holder.clearAllButton.setOnClickListener { clickListener.onClearAllUnreadMessagesClicked() }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, item: DashboardHeaderModel, payload: List<Any>) {
        holder.headerText.text = item.headerText
        // GONE rather than INVISIBLE, so headers without the button leave no empty space for it.
        holder.clearAllButton.visibility = if (item.showClearUnreadButton) View.VISIBLE else View.GONE
    }
}
