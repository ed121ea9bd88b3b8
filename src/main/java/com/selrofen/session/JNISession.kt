/*
 * Declares the native-session operations: three login or unlock calls that each report a
 * SelrofenStatus, read-only views of the active session's identity and keys, and calls for logout
 * and correlation tagging. SelrofenJNISession implements it by forwarding each call.
 */
package com.selrofen.session

import com.lanbetro.selrofen.SelrofenAccount
import com.lanbetro.selrofen.SelrofenStatus

interface JNISession {
    fun attemptLogin(
        account: SelrofenAccount,
        password: String,
        databaseKey: String,
        deviceID: String,
        deviceSalt: ByteArray,
        storageKeys: ByteArray,
        version: Long
    ): SelrofenStatus
    /**
     * Unlike attemptLogin, this takes no password or database key; cached key bytes are passed
     * instead.
     */
    fun attemptLoginCachedKeys(
        account: SelrofenAccount,
        deviceID: String,
        deviceSalt: ByteArray,
        cachedKeys: ByteArray,
        version: Long
    ): SelrofenStatus
    fun sessionUnlock(
        password: String,
        cachedKeys: ByteArray
    ): SelrofenStatus
    val username: String
    val appID: String
    val contextPointer: Long
    val sessionKey: ByteArray
    fun logout()
    fun setCorrelationID(correlationID: Long)
}
