/*
 * Builds a delegate recycler adapter with one registered view type. It hands the install's app ID
 * and the click listener to the row delegate that binds each device.
 */
package com.selrofen.enterprise.settings.mgmt

import android.content.Context
import com.lanbetro.selrofen.SelrofenDevice
import com.selrofen.enterprise.adapters.DelegateRecyclerAdapter

/**
 * Shows only SelrofenDevice rows; deviceAppID marks which row is the current install.
 */
class SelrofenDeviceAdapter(context: Context, deviceAppID: String, clickListener: SelrofenDeviceClickListener) : DelegateRecyclerAdapter() {

    companion object {
        private const val VIEW_TYPE_DEVICE = 1
    }

    init {
        addAdapter(VIEW_TYPE_DEVICE, SelrofenDeviceDelegateAdapter(context, this, deviceAppID, clickListener))
    }

    override fun getViewType(item: Any): Int {
        if (item is SelrofenDevice) {
            return VIEW_TYPE_DEVICE
        } else {
            // Any item other than a SelrofenDevice throws, so the list given to this adapter must
            // hold devices only.
            throw IllegalArgumentException()
        }
    }
}
