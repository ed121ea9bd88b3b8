/*
 * Carries the inputs for one login attempt, either a password or SSO tokens, plus context flags,
 * stamped with its creation time.
 */
package com.selrofen.registration

/**
 * JvmOverloads gives Java callers overloads that fill trailing parameters from their defaults.
 */
@OpenForTesting
data class LoginDetails @JvmOverloads constructor(
    val password: String? = null,
    val isChangePassword: Boolean = false,
    val fromGCM: Boolean = false,
    val firstLogin: Boolean = false,
    val didSyncContactBackup: Boolean = false,
    val didSyncConvoBackup: Boolean = false,
    val ssoAccessToken: String? = null,
    val ssoRefreshToken: String? = null,
    val ssoIDToken: String? = null
) {

    /**
     * Not a constructor parameter, so equals, hashCode and copy ignore it, and each copy gets a
     * fresh timestamp.
     */
    internal val timestamp: Long = System.currentTimeMillis()

    /**
     * SSO login: password stays null and all Boolean flags stay false.
     */
    constructor (ssoAccessToken: String, ssoRefreshToken: String, ssoIDToken: String?) : this(
        password = null,
        ssoAccessToken = ssoAccessToken,
        ssoRefreshToken = ssoRefreshToken,
        ssoIDToken = ssoIDToken
    )

    // Leaves out the password, the SSO token values and the backup sync flags.
    override fun toString(): String =
        "LoginDetails(isChangePassword=$isChangePassword, fromGCM=$fromGCM, firstLogin=$firstLogin, " +
            "hasSsoAccessToken=${ssoAccessToken != null}, hasSsoRefreshToken=${ssoRefreshToken != null}, hasSsoIDToken=${ssoIDToken != null}, " +
            "timestamp=$timestamp)"
}
