/*
 * Device data event carrying root key bytes and a content-backup flag.
 */
package com.selrofen.networking.requests

data class RootKeysDataEvent(val rootKeys: ByteArray, val hasContentBackup: Boolean) : ReceiveDeviceDataEvent()
