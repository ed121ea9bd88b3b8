/*
 * Declares the ways to obtain a crypto Context: for a new user, from a password plus recovery
 * data, from recovery data alone, or from cached root keys. Each builder can return null.
 */
package com.selrofen.sdk

import com.selrofen.crypto.Context
import com.selrofen.crypto.ContextGenResult

interface SelrofenContextFactory {
  fun generateNewUserContext(username: String): ContextGenResult?

  fun generateContextFromPassword(
    username: String,
    password: String,
    recoveryKey: ByteArray,
    recoveryData: ByteArray
  ): ContextGenResult?

  fun generateContextFromAccountRecoveryData(username: String, recoveryKey: ByteArray, recoveryData: ByteArray): ContextGenResult?

  fun generateContextFromCachedRootKeys(username: String, cachedRootKeys: ByteArray): ContextGenResult?

  fun getActiveContext(pointer: Long): Context

  /**
   * A call that passes only pointer binds to the one-argument overload above, because Kotlin
   * prefers the candidate that fills no parameter from a default.
   */
  fun getActiveContext(pointer: Long, destroyAfterUse: Boolean = false): Context
}
