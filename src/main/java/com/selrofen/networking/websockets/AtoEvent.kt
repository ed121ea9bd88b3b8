package com.selrofen.networking.websockets

/**
 * An account-takeover verification: the code to show, whether the request is hidden from the user,
 * and the type of the device asking (0 when unknown).
 */
data class AtoEvent(
    val code: String,
    val hideRequest: Boolean,
    val newDeviceType: Int
) {
    /** For a device type sent as text; text that is not a number counts as unknown (0). */
    constructor(code: String, hideRequest: Boolean, newDeviceType: String) :
        this(code, hideRequest, newDeviceType.toIntOrNull() ?: 0)
}
