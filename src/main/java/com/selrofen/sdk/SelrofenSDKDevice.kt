package com.selrofen.sdk

import android.content.Context
import android.os.Build
import android.provider.Settings
import com.selrofen.crypto.CryptoEngine
import com.selrofen.crypto.DeviceInfo

import java.io.File
import java.util.UUID

/**
 * This device as the crypto library sees it: the Android id (a UUID where it is missing or the
 * known shared value), a random salt kept in the app's files, and the model as description.
 */
class SelrofenSDKDevice(private val context: Context) : SelrofenDevice {

  override val uuid: String by lazy {
    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    if (androidId.isNullOrEmpty() || androidId == ANDROID_ID_DEPRECATED) {
      UUID.nameUUIDFromBytes(salt).toString()
    } else {
      androidId
    }
  }

  override val description: String
    get() = "${Build.MANUFACTURER} ${Build.MODEL}"

  override val info: DeviceInfo
    get() = DeviceInfo.compute(salt, uuid.toByteArray())

  /**
   * Read from the cache file, or made once from random bytes and written there.
   */
  override val salt: ByteArray by lazy {
    val file = File(context.filesDir, DEVICE_SALT_CACHE_FILE)
    if (file.exists() && file.length() == SALT_LENGTH) {
      file.readBytes()
    } else {
      CryptoEngine.randomBytes(SALT_LENGTH).also { file.writeBytes(it) }
    }
  }

  override fun saveSalt() {
    File(context.filesDir, DEVICE_SALT_CACHE_FILE).writeBytes(salt)
  }

  companion object {
    private const val ANDROID_ID_DEPRECATED = "9774d56d682e549c"
    private const val DEVICE_SALT_CACHE_FILE = "ds.wic"
    private const val SALT_LENGTH = 64L
  }
}
