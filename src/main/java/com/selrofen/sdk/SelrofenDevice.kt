/*
 * Exposes a device's uuid, description, DeviceInfo and salt bytes, plus saveSalt.
 */
package com.selrofen.sdk

import com.selrofen.crypto.DeviceInfo

interface SelrofenDevice {
  val uuid: String
  val description: String
  val info: DeviceInfo
  val salt: ByteArray

  fun saveSalt()
}
