package com.selrofen.networking.interceptors

import com.selrofen.networking.meetings.ChimeRestAPI
import com.selrofen.networking.meetings.ChimeTokenProvider
import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import timber.log.Timber

/**
 * Answers a 401 from the Chime API by refreshing the session token once and sending the request
 * again with the new token. The refresh and sign-in calls themselves are never retried (that would
 * loop), nor is a request that already failed after a refresh.
 */
class ChimeTokenAuthenticator(private val tokenProvider: ChimeTokenProvider) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val request = response.request
        val path = request.url.encodedPath
        if (path == ChimeRestAPI.TOKEN_REFRESH_ENDPOINT_PATH || path.startsWith(SIGN_IN_PATH)) {
            return null
        }
        if (response.priorResponse != null) {
            Timber.d("Chime request still unauthorized after token refresh")
            return null
        }

        val sentToken = request.header(ChimeRequestHeaderInterceptor.HEADER_COOKIE)
        val token = synchronized(this) {
            // Another call may have refreshed the token while this one waited.
            val current = tokenProvider.formattedToken
            if (current != null && current != sentToken) {
                current
            } else {
                Timber.i("Refreshing Chime token")
                runBlocking { tokenProvider.refreshToken() }
                tokenProvider.formattedToken
            }
        } ?: return null

        return request.newBuilder()
            .header(ChimeRequestHeaderInterceptor.HEADER_COOKIE, token)
            .build()
    }

    companion object {
        private const val SIGN_IN_PATH = "/signin/"
    }
}
