/*
 * Holds the outcome of an OIDC step in one of three shapes: a failure, a browser launch with its
 * SSO data, or received tokens. Each secondary constructor fills one shape and leaves the other
 * fields at their defaults, so callers check success and then read only that shape's fields.
 */
package com.selrofen.registration.oidc

import android.content.Intent
import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.registration.BrowserInfo

data class OIDCResult(
    val success: Boolean,
    val errorMessage: String? = null,
    val apiCode: SelrofenAPICode? = null,
    val authIntent: Intent? = null,
    val availableBrowsers: List<BrowserInfo> = emptyList(),
    val authData: SSOAuthData? = null,
    val accessToken: String? = null,
    val refreshToken: String? = null,
    val idToken: String? = null,
    val usernameField: String = "email",
) {
    /**
     * Failure shape: success is false, and apiCode may stay null.
     */
    constructor(errorMessage: String?, apiCode: SelrofenAPICode? = null) : this(
        success = false,
        errorMessage = errorMessage,
        apiCode = apiCode
    )

    constructor(
        authIntent: Intent,
        availableBrowsers: List<BrowserInfo>,
        authData: SSOAuthData
    ) : this(
        success = true,
        authIntent = authIntent,
        availableBrowsers = availableBrowsers,
        authData = authData
    )

    /**
     * Token shape: usernameField must be passed here, which overrides the "email" default.
     */
    constructor(
        accessToken: String,
        refreshToken: String?,
        idToken: String?,
        usernameField: String
    ) : this(
        success = true,
        accessToken = accessToken,
        refreshToken = refreshToken,
        idToken = idToken,
        usernameField = usernameField
    )
}
