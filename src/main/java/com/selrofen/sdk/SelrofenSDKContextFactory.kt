package com.selrofen.sdk

import com.selrofen.crypto.Context
import com.selrofen.crypto.ContextGenResult

/**
 * Builds crypto contexts for this device; the device info (salt and id) is bound into each new
 * context.
 */
class SelrofenSDKContextFactory(private val cipher: SelrofenCipher, private val device: SelrofenDevice) : SelrofenContextFactory {
  override fun generateNewUserContext(username: String): ContextGenResult? {
    return Context.gen(username, device.info)
  }

  override fun generateContextFromPassword(
    username: String,
    password: String,
    recoveryKey: ByteArray,
    recoveryData: ByteArray
  ): ContextGenResult? {
    return Context.fromPasswordRecovery(username, password, recoveryKey, recoveryData, device.info)
  }

  override fun generateContextFromAccountRecoveryData(username: String, recoveryKey: ByteArray, recoveryData: ByteArray): ContextGenResult? {
    return Context.fromRecovery(username, recoveryKey, recoveryData, device.info)
  }

  override fun generateContextFromCachedRootKeys(username: String, cachedRootKeys: ByteArray): ContextGenResult? {
    return Context.fromRootKeys(username, cachedRootKeys, device.info)
  }

  override fun getActiveContext(pointer: Long): Context {
    return getActiveContext(pointer, false)
  }

  /**
   * The pointer belongs to the native active session; the returned wrapper frees it only when
   * destroyAfterUse is set.
   */
  override fun getActiveContext(pointer: Long, destroyAfterUse: Boolean): Context {
    return Context(pointer, destroyAfterUse)
  }
}
