/*
 * A ReceiveDeviceDataEvent variant that carries a fingerprint string for manual verification.
 */
package com.selrofen.networking.requests

data class ManualVerifyEvent(val fingerprint: String) : ReceiveDeviceDataEvent()
