/*
 * Inflates and binds device rows. The row whose appID matches the current install is labelled as
 * this install, has its suspend button hidden and gets the primary_8 background. Every other row
 * shows its last login time and a suspend button that passes the device to the click listener.
 */
package com.selrofen.enterprise.settings.mgmt

import android.content.Context
import android.view.ViewGroup
import com.lanbetro.util.CoreUtils
import com.lanbetro.selrofen.SelrofenDevice
import com.selrofen.enterprise.R
import com.selrofen.enterprise.adapters.DelegateAdapter
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter
import com.selrofen.enterprise.util.ViewUtil
import com.selrofen.enterprise.util.inflate
import com.selrofen.enterprise.util.setVisible

class SelrofenDeviceDelegateAdapter(private val context: Context, adapter: DelegateRecyclerAdapter, private val deviceAppID: String, private val clickListener: SelrofenDeviceClickListener)
    : DelegateAdapter<SelrofenDeviceViewHolder, SelrofenDevice>(adapter) {

    override fun onCreateViewHolder(parent: ViewGroup) : SelrofenDeviceViewHolder = SelrofenDeviceViewHolder(parent.inflate(R.layout.item_device))

    override fun onBindViewHolder(holder: SelrofenDeviceViewHolder, item: SelrofenDevice, payload: List<Any>) {
        // For example, type "Phone" and description "Work" give "Phone - Work".
        holder.description.text = "${item.type} - ${item.description}"

        if(item.appID == deviceAppID) {
            holder.loginTimestamp.text = context.getString(R.string.device_management_this_install)
            holder.suspendButton.setVisible(false)
            // Holders are recycled, so both branches reset the listener, visibility and
            // background; otherwise a reused row could keep a previous device's state.
            holder.suspendButton.setOnClickListener(null)
            holder.root.setBackgroundColor(ViewUtil.getAttributeColor(context, R.attr.primary_8))
        } else {
            val timestamp = "${context.getString(R.string.device_management_last_login_timestamp)} ${CoreUtils.formatTimestamp(item.lastLoginTime)}"
            holder.loginTimestamp.text = timestamp
            holder.suspendButton.setVisible(true)
            holder.suspendButton.setOnClickListener { clickListener.onSuspendDeviceClicked(item) }
            holder.root.setBackgroundColor(ViewUtil.getAttributeColor(context, R.attr.windowBackground))
        }
    }
}
