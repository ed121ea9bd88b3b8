/*
 * Builds an OkHttpClient for one server. TLS is pinned and checked through the given trust
 * manager. Traffic goes through the current SOCKS proxy when that proxy has an address. Timeouts
 * and interceptors come from the optional configuration, or fall back to defaults. The proxy is
 * read once per call, so a later proxy change only affects clients built after it.
 */
package com.selrofen.networking

import com.google.gson.Gson
import com.selrofen.networking.interceptors.DebugInterceptor
import com.selrofen.networking.interceptors.NetworkActivityInterceptor
import com.selrofen.networking.interceptors.ProxyStatusInterceptor
import com.selrofen.networking.interceptors.UserAgentInterceptor
import com.selrofen.networking.interceptors.SelrofenHttpExceptionInterceptor
import com.selrofen.networking.proxy.ProxyManager
import com.selrofen.networking.proxy.PsiphonProxy
import com.selrofen.networking.socks.SocksDNS
import com.selrofen.networking.socks.SocksSocketFactory
import com.selrofen.networking.ssl.SelrofenTrustManager
import java.net.Proxy
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.internal.tls.OkHostnameVerifier

class SelrofenHttpClientFactory(
	private val gson: Gson,
	private val networkActivityListener: NetworkActivityListener,
	private val proxyManager: ProxyManager
) : HttpClientFactory {

	companion object {
		private val SUPPORTED_CIPHER_SUITES: List<CipherSuite> = listOf(
			CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
			CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384
		)
	}

	override fun create(
		server: Server,
		config: NetworkConfiguration?,
		trustManager: SelrofenTrustManager,
		userAgent: String?
	): OkHttpClient {
		val proxy = proxyManager.getProxy()
		return OkHttpClient.Builder().apply {
			hostnameVerifier(OkHostnameVerifier)
			certificatePinner(trustManager.pinCertificates(server.baseURL))
			sslSocketFactory(trustManager.socketFactory, trustManager)
			// A proxy without a SOCKS address is not used for routing, though it still gets a
			// ProxyStatusInterceptor below.
			val address = proxy?.socksProxy?.address()
			if (address != null) {
				if (proxy is PsiphonProxy) {
					// Psiphon resolves names through the SOCKS tunnel itself
					dns(SocksDNS())
					socketFactory(SocksSocketFactory(address))
				} else {
					this.proxy(Proxy(Proxy.Type.SOCKS, address))
				}
			}

			// Only HTTP/1.1 is offered, and TLS on top of the modern spec is limited to the two
			// ECDHE AES-256-GCM suites.
			protocols(listOf(Protocol.HTTP_1_1))
			connectionSpecs(
				listOf(
					ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.cipherSuites(*SUPPORTED_CIPHER_SUITES.toTypedArray())
						.build()
				)
			)

			if (config != null) {
				// Each timeout is a pair of amount and unit, so (30, SECONDS) gives a 30-second
				// connect timeout.
				connectTimeout(config.connectTimeout.first.toLong(), config.connectTimeout.second)
				readTimeout(config.readTimeout.first.toLong(), config.readTimeout.second)
				writeTimeout(config.writeTimeout.first.toLong(), config.writeTimeout.second)
				interceptors().addAll(config.interceptors)
				networkInterceptors().addAll(config.networkInterceptors)
			} else {
				connectTimeout(15, DEFAULT_TIMEOUT_TIMEUNIT)
				readTimeout(15, DEFAULT_TIMEOUT_TIMEUNIT)
				writeTimeout(15, DEFAULT_TIMEOUT_TIMEUNIT)
			}

			networkInterceptors().add(NetworkActivityInterceptor(networkActivityListener))
			if (server.debugMode) {
				// Index 0 puts the debug interceptor ahead of the config and activity network
				// interceptors, so it runs first on each network request.
				networkInterceptors().add(0, DebugInterceptor())
			}
			if (config != null) {
				networkInterceptors().add(
					SelrofenHttpExceptionInterceptor(
						config.networkCipher,
						gson
					)
				)
			}
			if (proxy != null) {
				// Inserted first so it wraps all other application interceptors.
				interceptors().add(0, ProxyStatusInterceptor(proxy))
			}
			if (userAgent?.isNotBlank() == true) {
				// Goes just before the last application interceptor, or at index 0 when the list
				// is empty; with only the proxy interceptor present it lands ahead of it.
				interceptors().add(interceptors().lastIndex.coerceAtLeast(0), UserAgentInterceptor(userAgent))
			}
			config?.authenticator?.let {
				authenticator(it)
			}
		}.build()
	}
}
