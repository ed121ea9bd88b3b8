/*
 * Contract for tracking devices and ID connections: syncActiveDevices loads them from server
 * records, and add and remove calls edit them.
 */
package com.lanbetro.selrofen

import com.selrofen.networking.model.SelfDevice
import java.util.ArrayList

interface SelrofenDeviceManager {
    fun getActiveDevices(): List<SelrofenDevice>
    fun getActiveIDConnections(): ArrayList<SelrofenIDConnection>
    fun addConnection(connection: SelrofenIDConnection)
    fun removeConnection(linkID: String)
    fun syncActiveDevices(devices: List<SelfDevice>)
    fun removeDevice(device: SelrofenDevice)
}
