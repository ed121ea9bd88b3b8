/*
 * Callback through which a device row reports a tap on its suspend button.
 */
package com.selrofen.enterprise.settings.mgmt

import com.lanbetro.selrofen.SelrofenDevice

interface SelrofenDeviceClickListener {
    fun onSuspendDeviceClicked(device: SelrofenDevice)
}
