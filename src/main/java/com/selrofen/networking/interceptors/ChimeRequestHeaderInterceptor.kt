package com.selrofen.networking.interceptors

import com.selrofen.networking.meetings.ChimeTokenProvider
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends the Chime session token as the session cookie on every request, and keeps the token the
 * server hands back in a Set-Cookie of that cookie (sign-in and token refresh answer that way).
 */
class ChimeRequestHeaderInterceptor(private val tokenProvider: ChimeTokenProvider) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().apply {
            tokenProvider.formattedToken?.let { header(HEADER_COOKIE, it) }
        }.build()

        val response = chain.proceed(request)
        response.headers(HEADER_SET_COOKIE)
            .map { it.substringBefore(";").trim() }
            .lastOrNull { it.startsWith("$SESSION_COOKIE_NAME=") }
            ?.substringAfter("=")
            ?.takeIf { it.isNotEmpty() && it != tokenProvider.token }
            ?.let { tokenProvider.token = it }
        return response
    }

    companion object {
        const val HEADER_COOKIE = "Cookie"
        const val HEADER_SET_COOKIE = "Set-Cookie"
        const val SESSION_COOKIE_NAME = "_aws_wt_session"
    }
}
