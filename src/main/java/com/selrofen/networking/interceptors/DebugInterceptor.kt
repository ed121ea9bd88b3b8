package com.selrofen.networking.interceptors

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Logs each request and its response (method, URL, status and time taken) for servers in debug
 * mode. Bodies and headers are not logged, since they carry ciphertext and session values.
 */
class DebugInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        Timber.d("--> ${request.method} ${request.url}")
        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Timber.d("<-- HTTP FAILED ${request.method} ${request.url}: $e")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        Timber.d("<-- ${response.code} ${request.method} ${request.url} (${tookMs}ms, ${response.body?.contentLength() ?: 0} bytes)")
        return response
    }
}
