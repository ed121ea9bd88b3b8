/*
 * A ReceiveDeviceDataEvent variant whose only value is the raw localKeyData bytes.
 */
package com.selrofen.networking.requests

data class ConnectedEvent(val localKeyData: ByteArray) : ReceiveDeviceDataEvent()
