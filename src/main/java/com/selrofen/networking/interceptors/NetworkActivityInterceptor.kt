package com.selrofen.networking.interceptors

import com.selrofen.networking.NetworkActivityListener
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the listener about every request that goes out, before it is sent.
 */
class NetworkActivityInterceptor(private val listener: NetworkActivityListener) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        listener.onNetworkActivity()
        return chain.proceed(chain.request())
    }
}
