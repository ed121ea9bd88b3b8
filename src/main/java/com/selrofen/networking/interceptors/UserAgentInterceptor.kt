package com.selrofen.networking.interceptors

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sets the app's User-Agent on every request, replacing any value already set.
 */
class UserAgentInterceptor(private val userAgent: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(
            chain.request().newBuilder()
                .header(HEADER_USER_AGENT, userAgent)
                .build()
        )

    companion object {
        const val HEADER_USER_AGENT = "User-Agent"
    }
}
