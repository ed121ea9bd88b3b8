package com.selrofen.networking.websockets

/**
 * A new device asks to be added to the account. showRequest tells whether the user should be asked,
 * acceptMessageBackup whether the new device takes a message backup, and newDevicePublicKey is the
 * new device's key, null when it sent none.
 */
data class DeviceAddEvent(
    val showRequest: Boolean,
    val acceptMessageBackup: Boolean,
    val newDevicePublicKey: String?
)
