package com.selrofen.session

import com.lanbetro.selrofen.SelrofenAccount
import com.lanbetro.selrofen.SelrofenKeyPair

/**
 * Owns the active session and decides whether password, server or SSO steps are still needed.
 */
interface SessionManager {
    /**
     * True if there is any active session having logged in
     */
    val isLoggedIn: Boolean
    /**
     * Whether the app is in the background.
     */
    val isBackground: Boolean
    /**
     * The active session
     */
    val activeSession: Session?
    /**
     * Returns true if we can login to a cached `Session` without a password
     */
    val isSessionCached: Boolean
    /**
     * Returns true if the SSO session has expired
     */
    val isSSOSessionExpired: Boolean
    /**
     * Performs a logout on the active session
     */
    fun logout()

    /**
     * Authenticates locally with the given auth kind; null auth is accepted by the signature.
     */
    fun authenticateUserLocal(auth: SessionAuth?): Boolean

    /**
     * Creates a new session from a database key, storage keys, account and its first key pair.
     */
    fun createSession(databaseKey: String, storageKeys: ByteArray, account: SelrofenAccount, initialKeyPair: SelrofenKeyPair): Boolean

    /**
     * Calling this method will perform login with username and password.
     * Method will login to cached session when called with null.
     */
    fun login(password: String?): Boolean

    /**
     * Returns true if there is an active session but the server token hasn't been refreshed for this session
     */
    fun needsServerAuthentication(): Boolean

    /**
     * Returns true if the user needs to enter a password for this active session in order to decrypt local data
     */
    fun needsUserAuthentication(): Boolean

    /**
     * Returns true if we should notify the UI that the SSO session expired
     */
    fun needsSSOSessionExpirationNotification(): Boolean

    /**
     * Marks the SSO session as expired
     */
    fun markSSOSessionExpired()

    /**
     * Record that the server login did complete
     */
    fun markServerLoginCompleted(completed: Boolean = true)

    /**
     * Attempts to restore a cached session
     */
    fun restoreCachedSession(): Boolean

    /**
     * Returns true if the cached session can be cleared
     */
    fun canClearCachedSession(): Boolean

    /**
     * Establish proxy information to route network calls through
     */
    fun updateNetworkPermissions(config: String, updateProxyImmediately: Boolean): Boolean
}
