package com.selrofen.networking.websockets

/**
 * Posted when another of the user's devices synced the conversation with this vGroupID.
 */
class DeviceSyncEvent(private val vGroupID: String) {
    fun getVGroupID(): String = vGroupID

    override fun toString(): String = "DeviceSyncEvent(vGroupID=$vGroupID)"
}
