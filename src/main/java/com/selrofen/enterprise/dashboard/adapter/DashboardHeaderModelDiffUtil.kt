package com.selrofen.enterprise.dashboard.adapter

import androidx.recyclerview.widget.DiffUtil

/**
 * Headers are the same item when they show the same text; their content also covers the
 * clear-unread button flag.
 */
class DashboardHeaderModelDiffUtil : DiffUtil.ItemCallback<DashboardHeaderModel>() {
    override fun areItemsTheSame(oldItem: DashboardHeaderModel, newItem: DashboardHeaderModel): Boolean =
        oldItem.headerText.toString() == newItem.headerText.toString()

    override fun areContentsTheSame(oldItem: DashboardHeaderModel, newItem: DashboardHeaderModel): Boolean =
        oldItem == newItem
}
