package com.selrofen.networking.meetings

/**
 * Supplies the Chime session token; the formatted form is the session cookie value.
 */
interface ChimeTokenProvider {
    /**
     * Returns null when no token is set, never the bare prefix.
     */
    val formattedToken: String?
        get() = token?.let { CHIME_AUTH_TOKEN_HEADER_PREFIX + it }

    var token: String?

    suspend fun refreshToken()

    companion object {
        private const val CHIME_AUTH_TOKEN_HEADER_PREFIX = "_aws_wt_session="
    }
}
