package com.selrofen.networking.interceptors

import com.selrofen.networking.proxy.SelrofenProxy
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Watches calls made through the proxy: when a call fails on the network, the proxy is asked to
 * restart if it has gone into a bad state, and the failure is passed on to the caller.
 */
class ProxyStatusInterceptor(private val proxy: SelrofenProxy) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            return chain.proceed(chain.request())
        } catch (e: IOException) {
            if (!chain.call().isCanceled()) {
                Timber.w("Network call through proxy failed: ${e.message}")
                proxy.restartIfNecessary()
            }
            throw e
        }
    }
}
