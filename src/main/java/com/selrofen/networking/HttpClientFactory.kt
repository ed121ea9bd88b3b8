/*
 * Builds the OkHttpClient that BaseNetworkClient.initialize uses, from a server, a configuration
 * and a trust manager.
 */
package com.selrofen.networking

import com.selrofen.networking.ssl.SelrofenTrustManager
import okhttp3.OkHttpClient

interface HttpClientFactory {
    fun create(
        server: Server,
        config: NetworkConfiguration? = null,
        trustManager: SelrofenTrustManager,
        userAgent: String? = null
    ): OkHttpClient
}
