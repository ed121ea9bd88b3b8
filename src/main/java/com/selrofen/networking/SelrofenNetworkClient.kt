/*
 * Builds and holds the OkHttp and Retrofit clients the app uses to reach its server, and tracks or
 * cancels their calls. `initialize` stores a `NetworkConfiguration`, creates a system trust
 * manager and a pinned one, applies the server's proxy settings, and then builds the pinned
 * `httpClient`, the Retrofit instance and `selrofenRestAPI` from them. `initializeConfigApi`
 * builds a separate config API from a bare `Server` and can run before any configuration exists.
 * Every `OkHttpClient` comes from one private builder, which reads the current proxy and, if set,
 * the configuration. `isInProgress` and `cancelRequests` inspect the live client's dispatcher
 * queues.
 */
package com.selrofen.networking

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.selrofen.networking.converter.ContactFinderResponseDeserializer
import com.selrofen.networking.converter.ContactFinderTargetsSerializer
import com.selrofen.networking.converter.DirectorySearchResponseDeserializer
import com.selrofen.networking.converter.GetRoomStateResponseDeserializer
import com.selrofen.networking.converter.GetSelfDevicesResponseDeserializer
import com.selrofen.networking.converter.GetUserInfoAppsSerializer
import com.selrofen.networking.converter.GetUserInfoResponseDeserializer
import com.selrofen.networking.converter.GetUserInfoV2ResponseDeserializer
import com.selrofen.networking.converter.InviteProUsersResponseDeserializer
import com.selrofen.networking.converter.ProxyConfigV1Deserializer
import com.selrofen.networking.converter.RoomStateDeserializer
import com.selrofen.networking.converter.SelrofenBsonConverterFactory
import com.selrofen.networking.converter.SelrofenGsonConverterFactory
import com.selrofen.networking.converter.SelrofenGsonRequestConverter
import com.selrofen.networking.converter.SelrofenPlaintextConverterFactory
import com.selrofen.networking.interceptors.DebugInterceptor
import com.selrofen.networking.interceptors.NetworkActivityInterceptor
import com.selrofen.networking.interceptors.ProxyStatusInterceptor
import com.selrofen.networking.interceptors.UserAgentInterceptor
import com.selrofen.networking.interceptors.SelrofenHttpExceptionInterceptor
import com.selrofen.networking.model.ContactFinderResponse
import com.selrofen.networking.model.ContactFinderTargets
import com.selrofen.networking.model.DirectorySearchResponse
import com.selrofen.networking.model.GetRoomStateResponse
import com.selrofen.networking.model.GetSelfDevicesResponse
import com.selrofen.networking.model.GetUserInfoApps
import com.selrofen.networking.model.GetUserInfoResponse
import com.selrofen.networking.model.GetUserInfoV2Response
import com.selrofen.networking.model.InviteProUsersResponse
import com.selrofen.networking.model.ProxyConfigV1
import com.selrofen.networking.model.RoomState
import com.selrofen.networking.model.SelrofenRequest
import com.selrofen.networking.proxy.ProxyManager
import com.selrofen.networking.proxy.PsiphonProxy
import com.selrofen.networking.socks.SocksDNS
import com.selrofen.networking.socks.SocksSocketFactory
import com.selrofen.networking.ssl.SelrofenTrustManager
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.IOException
import java.net.Proxy
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.internal.tls.OkHostnameVerifier
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import timber.log.Timber

class SelrofenNetworkClient(
    context: Context,
    private val proxyManager: ProxyManager,
    private val networkActivityMonitor: NetworkActivityMonitor,
    private val httpClientFactory: HttpClientFactory,
    private val networkActivityInterceptor: NetworkActivityInterceptor,
    private val gson: Gson = createGson()
) : NetworkClient, NetworkActivityMonitor by networkActivityMonitor,
    ProxyManager by proxyManager {

    /**
     * Built once from the context at construction and not rebuilt when `initialize` runs again.
     */
    override val networkStatusMonitor: NetworkStatusMonitor = SelrofenNetworkMonitor(context)

    init {
        Timber.i("Initializing SelrofenNetworkClient")
    }

    /**
     * Set only by `initialize`. Reading it before then throws, so the client builder checks
     * `isInitialized` and falls back to defaults.
     */
    override lateinit var config: NetworkConfiguration

    /**
     * Uses no pinned certificates. `newHttpClient(false, …)` picks it.
     */
    override lateinit var systemCertTrustManager: SelrofenTrustManager

    override lateinit var pinnedCertTrustManager: SelrofenTrustManager

    /**
     * Replaced on each `initialize`. `isInProgress` and `cancelRequests` only see calls made on
     * the current instance.
     */
    override lateinit var httpClient: OkHttpClient

    override lateinit var retrofitClient: Retrofit

    override lateinit var selrofenRestAPI: SelrofenRestAPI

    /**
     * Assigned only by `initializeConfigApi`, never by `initialize`.
     */
    override lateinit var selrofenConfigAPI: SelrofenConfigAPI

    override fun initialize(networkConfiguration: NetworkConfiguration) {
        Timber.i("Initializing network client")
        Timber.d("Configuration: $networkConfiguration")

        // On a second `initialize`, calls still pending on the client about to be replaced are
        // cancelled first. Otherwise they would keep running on a client that the dispatcher
        // queries can no longer reach.
        if (::httpClient.isInitialized) {
            Timber.e("Cancelling pending requests on old client")
            cancelRequests()
        }

        // Must be set before `newHttpClient(true)` below, which reads `config.server` and the
        // timeouts and interceptors from `config`.
        this.config = networkConfiguration
        val server = config.server

        // Both trust managers must exist before the client is built, because the public
        // `newHttpClient` picks one of them.
        systemCertTrustManager = SelrofenTrustManager()
        pinnedCertTrustManager = SelrofenTrustManager(server.certificates, server.useCertRevocationChecking)

        // Proxy state is set before building, since the builder reads `getProxy()` to choose SOCKS
        // routing.
        setProxyConfig(server.proxyConfig)
        httpClient = newHttpClient(true)
        retrofitClient = Retrofit.Builder().apply {
            baseUrl(server.baseURL)
            client(httpClient)
            addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            // Retrofit asks converter factories in the order they were added and uses the first
            // that returns a converter. So plaintext wins over BSON, and BSON over Gson, for any
            // type both can handle.
            addConverterFactory(SelrofenPlaintextConverterFactory.create())
            addConverterFactory(SelrofenBsonConverterFactory.create(config.networkCipher))
            addConverterFactory(
                SelrofenGsonConverterFactory.create(
                    gson,
                    config.sessionHeaders,
                    config.networkCipher
                )
            )
        }.build()
        selrofenRestAPI = retrofitClient.create(SelrofenRestAPI::class.java)
    }

    /**
     * Needs no prior `initialize`. It uses its own trust manager and client, and only the Gson
     * converter without session headers or cipher.
     */
    override fun initializeConfigApi(server: Server) {
        Timber.i("Initializing Selrofen Config API")

        val trustManager = SelrofenTrustManager(server.certificates, server.useCertRevocationChecking)
        // This changes the shared proxy state, so any client built later, including by
        // `initialize`, routes through this server's proxy.
        setProxyConfig(server.proxyConfig)
        // If `initialize` already ran, this client still picks up that configuration's timeouts
        // and interceptors, because the builder checks `config`.
        val client = newHttpClient(server, trustManager)
        selrofenConfigAPI = Retrofit.Builder()
            .baseUrl(server.baseURL)
            .client(client)
            .addCallAdapterFactory(RxJava3CallAdapterFactory.createWithScheduler(Schedulers.io()))
            .addConverterFactory(SelrofenGsonConverterFactory.create(gson))
            .build()
            .create(SelrofenConfigAPI::class.java)
    }

    /**
     * Requires `initialize` to have run. `config.server` and the trust managers are lateinit.
     */
    override fun newHttpClient(useCertPinning: Boolean, userAgent: String?): OkHttpClient {
        val trustManager = if (useCertPinning) {
            pinnedCertTrustManager
        } else {
            systemCertTrustManager
        }
        return newHttpClient(config.server, trustManager, userAgent)
    }

    /**
     * Builds a client for the given server; does not require the NetworkConfiguration to be initialized
     */
    private fun newHttpClient(
        server: Server,
        trustManager: SelrofenTrustManager,
        userAgent: String? = null,
    ): OkHttpClient {
        // Network interceptors end up in this order: `DebugInterceptor` if debug mode is on, then
        // the configuration's network interceptors, then `networkActivityInterceptor`, then the
        // HTTP exception interceptor. OkHttp runs them in list order on the request and in reverse
        // on the response.
        return OkHttpClient.Builder().apply {
            hostnameVerifier(OkHostnameVerifier)
            // Pins are computed per base URL by the trust manager, and the same manager also
            // validates the TLS chain.
            certificatePinner(trustManager.pinCertificates(server.baseURL))
            sslSocketFactory(trustManager.socketFactory, trustManager)

            // Nothing here changes when no proxy or SOCKS address is set, and connections are made
            // directly.
            this@SelrofenNetworkClient.getProxy()?.socksProxy?.address()?.let {
                // A Psiphon proxy gets custom DNS and socket factories instead of
                // `java.net.Proxy`. For any other proxy, OkHttp's own SOCKS support is used.
                if (this@SelrofenNetworkClient.getProxy() is PsiphonProxy) {
                    dns(SocksDNS())
                    socketFactory(SocksSocketFactory(it))
                } else {
                    proxy(Proxy(Proxy.Type.SOCKS, it))
                }
            }

            // Disable HTTP/2 by restricting to only HTTP 1.1
            protocols(listOf(Protocol.HTTP_1_1))

            // `MODERN_TLS` is kept for its TLS versions, but cipher suites are narrowed to the two
            // in `SUPPORTED_CIPHER_SUITES`.
            connectionSpecs(
                listOf(
                    ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .cipherSuites(
                            *SUPPORTED_CIPHER_SUITES.toTypedArray()
                        )
                        .build()
                )
            )

            if (::config.isInitialized) {
                // Each timeout is a pair whose first element is the amount and whose second is its
                // unit.
                connectTimeout(config.connectTimeout.first.toLong(), config.connectTimeout.second)
                readTimeout(config.readTimeout.first.toLong(), config.readTimeout.second)
                writeTimeout(config.writeTimeout.first.toLong(), config.writeTimeout.second)
                interceptors().addAll(config.interceptors)
                networkInterceptors().addAll(config.networkInterceptors)
            } else {
                // Applies when the config API client is built before `initialize`, giving 15 of
                // `DEFAULT_TIMEOUT_TIMEUNIT` per timeout.
                connectTimeout(DEFAULT_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_TIMEUNIT)
                readTimeout(DEFAULT_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_TIMEUNIT)
                writeTimeout(DEFAULT_TIMEOUT_SECONDS, DEFAULT_TIMEOUT_TIMEUNIT)
            }

            // Add NetworkActivityInterceptor to account for network activity
            networkInterceptors().add(networkActivityInterceptor)

            // Add logging interceptor if enabled
            if (server.debugMode) {
                // Index 0 makes it the first network interceptor, so it sees the request before
                // the others touch it and the response after they are done.
                networkInterceptors().add(0, DebugInterceptor())
            }

            // Add custom interceptors
            if (::config.isInitialized) {
                // Appended last, so it is the network interceptor closest to the wire. It needs
                // the configuration's cipher, so clients built without `config` lack it.
                networkInterceptors().add(SelrofenHttpExceptionInterceptor(config.networkCipher, gson))
            }
            if (this@SelrofenNetworkClient.getProxy() != null) {
                // Index 0 makes it the outermost application interceptor. For example, config
                // interceptors [A, B] become [P, A, B], and a user agent then lands at index 2,
                // giving [P, A, UA, B].
                interceptors().add(0, ProxyStatusInterceptor(this@SelrofenNetworkClient.getProxy()!!))
            }

            if (!userAgent.isNullOrBlank()) {
                // Inserted just before the last application interceptor, not appended, so the last
                // one still runs after the user agent is set. When the list is empty, it is added
                // at index 0 instead. The ProxyStatusInterceptor
                // added just above keeps the list non-empty whenever a proxy is set.
                interceptors().add(interceptors().lastIndex.coerceAtLeast(0), UserAgentInterceptor(userAgent))
            }
        }.build()
    }

    /**
     * Converts network request to JSON
     * @param jsonObject request object to convert to JSON
     * @param addSessionHeaders true if session headers should be added to JSON
     * @return JSON representation of request object
     */
    @Throws(JSONException::class)
    override fun <T : SelrofenRequest> convertRequestToJson(
        jsonObject: T,
        cls: Class<T>,
        addSessionHeaders: Boolean
    ): String {
        // Only `@Expose` fields appear, because the default `Gson` excludes the rest.
        var jsonObjectAsString = gson.toJson(jsonObject, cls)

        if (addSessionHeaders) {
            // The JSON is re-parsed to add fields. This throws `JSONException` if the serialized
            // value is not a JSON object. `put` overwrites any field already using one of these
            // four keys.
            jsonObjectAsString = JSONObject(jsonObjectAsString).apply {
                // Needs `config`. Calling with `addSessionHeaders` true before `initialize` throws
                // on the lateinit access.
                put("uname", config.sessionHeaders.userID)
                put("appid", config.sessionHeaders.appID)
                put("devid", config.sessionHeaders.deviceID)
                put("ctr", config.sessionHeaders.sessionID)
            }.toString()
        }

        return jsonObjectAsString
    }

    @Throws(IOException::class)
    override fun performRequest(
        endpoint: String,
        jsonID: String,
        jsonSecure: String,
        file: ByteArray?
    ): Response {
        Timber.i("Performing manual network request for endpoint: $endpoint")
        // The body is assembled from the two JSON strings and the optional file bytes by the Gson
        // request converter.
        val body = SelrofenGsonRequestConverter.generateRequestBody(jsonID, jsonSecure, file)
        val request = okhttp3.Request.Builder()
            .url(config.server.baseURL + SelrofenRestService.MESSAGING.path + "/" + endpoint)
            .post(body)
            .build()
        // Runs synchronously on the calling thread over the pinned client. The caller receives the
        // open `Response` and must close it.
        return httpClient.newCall(request).execute()
    }

    override fun isInProgress(endpoint: SelrofenRestEndpoint?): Boolean {
        var inProgress = false
        // Before the first `initialize` there is no dispatcher, so the answer is false.
        if (::httpClient.isInitialized) {
            if (endpoint == null) {
                inProgress = httpClient.dispatcher.runningCalls().size > 0 || httpClient.dispatcher.queuedCalls().size > 0
            } else {
                for (call in httpClient.dispatcher.queuedCalls()) {
                    // Matching is by substring of the full URL. An endpoint string also matches
                    // longer paths that contain it.
                    if (call.request().url.toString().contains(endpoint.endpoint)) {
                        inProgress = true
                    }
                }

                for (call in httpClient.dispatcher.runningCalls()) {
                    if (call.request().url.toString().contains(endpoint.endpoint)) {
                        inProgress = true
                    }
                }
            }
        }

        return inProgress
    }

    override fun cancelRequests(
        endpoint: SelrofenRestEndpoint?,
        exclusions: List<SelrofenRestEndpoint>
    ) {
        // Nothing to cancel before the first `initialize`.
        if (!::httpClient.isInitialized) {
            return
        }

        Timber.i("Cancelling network requests for endpoint: ${endpoint?.endpoint ?: "all"}")
        if (endpoint == null && exclusions.isNotEmpty()) {
            Timber.d("Excluding endpoints ${exclusions.joinToString(",") { it.endpoint }}")
        }

        if (endpoint == null) {
            // Exclusions are compared for exact equality with the encoded path, unlike the
            // substring match used for a named endpoint. An exclusion therefore only protects a
            // call whose path equals it exactly.
            val excludedEndpoints = exclusions.map { it.endpoint }
            httpClient.dispatcher.queuedCalls().forEach { call ->
                val encodedPath = call.request().url.encodedPath
                if (excludedEndpoints.contains(encodedPath)) {
                    Timber.d("Ignoring exclusion $encodedPath")
                } else {
                    Timber.e("Cancelling queued network call for $encodedPath")
                    call.cancel()
                }
            }
            httpClient.dispatcher.runningCalls().forEach { call ->
                val encodedPath = call.request().url.encodedPath
                if (excludedEndpoints.contains(encodedPath)) {
                    Timber.d("Ignoring exclusion $encodedPath")
                } else {
                    Timber.e("Cancelling running network call for $encodedPath")
                    call.cancel()
                }
            }
        } else {
            // Both queued and running calls are cancelled, queued first, using the same substring
            // rule as `isInProgress`.
            httpClient.dispatcher.queuedCalls().forEach { call ->
                if (call.request().url.toString().contains(endpoint.endpoint)) {
                    Timber.e("Cancelling queued network call for " + call.request().url.encodedPath)
                    call.cancel()
                }
            }

            httpClient.dispatcher.runningCalls().forEach { call ->
                if (call.request().url.toString().contains(endpoint.endpoint)) {
                    Timber.e("Cancelling running network call for " + call.request().url.encodedPath)
                    call.cancel()
                }
            }
        }
    }

    companion object {
        /**
         * The fallback timeout, in `DEFAULT_TIMEOUT_TIMEUNIT`, used only while `config` is
         * uninitialized.
         */
        const val DEFAULT_TIMEOUT_SECONDS = 15L

        /**
         * Both suites are ECDHE with AES-256-GCM, so a server offering neither over the negotiated
         * TLS version fails the handshake.
         */
        private val SUPPORTED_CIPHER_SUITES = listOf(
            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384,
        )

        fun createGson(): Gson {
            return GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(
                    ContactFinderTargets::class.java,
                    ContactFinderTargetsSerializer()
                )
                .registerTypeAdapter(
                    GetUserInfoApps::class.java,
                    GetUserInfoAppsSerializer()
                )
                .registerTypeAdapter(
                    ContactFinderResponse::class.java,
                    ContactFinderResponseDeserializer()
                )
                .registerTypeAdapter(
                    DirectorySearchResponse::class.java,
                    DirectorySearchResponseDeserializer()
                )
                .registerTypeAdapter(
                    InviteProUsersResponse::class.java,
                    InviteProUsersResponseDeserializer()
                )
                .registerTypeAdapter(
                    GetUserInfoResponse::class.java,
                    GetUserInfoResponseDeserializer()
                )
                .registerTypeAdapter(
                    GetUserInfoV2Response::class.java,
                    GetUserInfoV2ResponseDeserializer()
                )
                .registerTypeAdapter(
                    GetSelfDevicesResponse::class.java,
                    GetSelfDevicesResponseDeserializer()
                )
                .registerTypeAdapter(
                    GetRoomStateResponse::class.java,
                    GetRoomStateResponseDeserializer()
                )
                .registerTypeAdapter(
                    RoomState::class.java,
                    RoomStateDeserializer()
                )
                .registerTypeAdapter(
                    ProxyConfigV1::class.java,
                    ProxyConfigV1Deserializer()
                )
                .create()
        }
    }
}
