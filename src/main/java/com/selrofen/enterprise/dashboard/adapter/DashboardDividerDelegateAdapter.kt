/*
 * Inflates the dashboard divider layout for DashboardDividerModel items through the shared
 * delegate mechanism.
 */
package com.selrofen.enterprise.dashboard.adapter

import android.view.ViewGroup
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.util.inflate

class DashboardDividerDelegateAdapter(adapter: DelegateRecyclerAdapter): DelegateAdapter<DashboardDividerModelHolder, DashboardDividerModel>(adapter) {
    override fun onCreateViewHolder(parent: ViewGroup) = DashboardDividerModelHolder(parent.inflate(R.layout.layout_dashboard_divider))
    /**
     * Empty because a divider has no data, so neither full nor partial binds have anything to
     * apply.
     */
    override fun onBindViewHolder(holder: DashboardDividerModelHolder, item: DashboardDividerModel, payload: List<Any>) {
    }
}
