/*
 * Supplies identity values for requests from the active session, reading them again on every
 * property access so they follow session changes. With no active session, the strings are empty
 * and sessionID is -1L.
 */
package com.selrofen.networking

import com.selrofen.session.SessionManager

class SelrofenSessionHeaders(private val sessionManager: SessionManager) : SessionHeaders {

    override val userID: String get() {
        // userID comes from the session's usernameHash, not from any other user field.
        return sessionManager.activeSession?.usernameHash ?: ""
    }

    override val appID: String get() {
        return sessionManager.activeSession?.appID ?: ""
    }

    override val deviceID: String get() {
        return sessionManager.activeSession?.deviceID ?: ""
    }

    override val sessionID: Long get() {
        return sessionManager.activeSession?.sessionID ?: -1L
    }
}
