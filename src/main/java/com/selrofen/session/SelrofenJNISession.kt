/*
 * Implements JNISession by forwarding each method one-to-one to the static native SelrofenSession
 * API, adding only small conversions. A null username or app ID becomes an empty string, and the
 * correlation ID is passed as decimal text. Login, cached-key login and unlock return the native
 * status unchanged.
 */
package com.selrofen.session

import com.lanbetro.selrofen.SelrofenAccount
import com.lanbetro.selrofen.SelrofenSession
import com.lanbetro.selrofen.SelrofenStatus

/**
 * Thin delegation to static SelrofenSession calls; holds no state, so all instances share the one
 * native active session.
 */
class SelrofenJNISession :
    JNISession {

    override fun attemptLogin(
        account: SelrofenAccount,
        password: String,
        databaseKey: String,
        deviceID: String,
        deviceSalt: ByteArray,
        storageKeys: ByteArray,
        version: Long
    ): SelrofenStatus =
        SelrofenSession.attemptLogin(account, password, databaseKey, deviceID, deviceSalt, storageKeys, version)

    override fun attemptLoginCachedKeys(
        account: SelrofenAccount,
        deviceID: String,
        deviceSalt: ByteArray,
        cachedKeys: ByteArray,
        version: Long
    ): SelrofenStatus = SelrofenSession.attemptLoginCachedKeys(account, deviceID, deviceSalt, cachedKeys, version)

    override fun sessionUnlock(
        password: String,
        cachedKeys: ByteArray
    ): SelrofenStatus = SelrofenSession.sessionUnlock(password, cachedKeys)

    /**
     * When the native lookup returns null, this maps it to "", so callers get an empty string
     * rather than null.
     */
    override val username: String
        get() = SelrofenSession.activeSessionGetUsername(SelrofenStatus(1)) ?: ""

    /**
     * Uses the same null-to-empty rule as username.
     */
    override val appID: String
        get() = SelrofenSession.activeSessionGetAppID(SelrofenStatus(1)) ?: ""

    override val contextPointer: Long
        get() = SelrofenSession.getContextPtr()

    override val sessionKey: ByteArray
        get() = SelrofenSession.getSessionKey()

    override fun logout() {
        SelrofenSession.logoutActiveSession()
    }

    /**
     * The Long is sent as its base-10 string, so 42L becomes "42".
     */
    override fun setCorrelationID(correlationID: Long) {
        SelrofenSession.setCorrelationID(correlationID.toString())
    }
}
