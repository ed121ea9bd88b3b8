/*
 * Holds one OkHttpClient and one API object built on it, both set only by initialize; reading api
 * or httpClient before that throws UninitializedPropertyAccessException. initialize builds a trust
 * manager from the server's certificates and revocation flag, asks the factory for a client, then
 * hands that client to the subclass's createAPI. Calling initialize again first cancels every call
 * on the previous client. cancelRequests and isRequestInProgress both read the current client's
 * dispatcher queues and pick calls by URL.
 */
package com.selrofen.networking

import com.selrofen.networking.ssl.SelrofenTrustManager
import okhttp3.OkHttpClient
import timber.log.Timber

abstract class BaseNetworkClient<RestAPI>(private val httpClientFactory: HttpClientFactory) {

    abstract fun createAPI(httpClient: OkHttpClient, networkConfiguration: NetworkConfiguration): RestAPI

    private var apiInstance: RestAPI? = null
    /**
     * Backing field plus throwing getter imitates lateinit, while still letting other methods test
     * apiInstance or httpClientInstance for null without catching.
     */
    val api get() = apiInstance ?: throw UninitializedPropertyAccessException("lateinit property api has not been initialized")

    private var httpClientInstance: OkHttpClient? = null
    val httpClient get() = httpClientInstance ?: throw UninitializedPropertyAccessException("lateinit property httpClient has not been initialized")

    fun initialize(networkConfiguration: NetworkConfiguration) {
        if (httpClientInstance != null) {
            Timber.e("Cancelling pending requests on old client")
            // With no arguments this cancels every queued and running call on the client about to
            // be replaced.
            cancelRequests()
        }
        val server = networkConfiguration.server
        Timber.i("Initializing ${this::class.java.simpleName} api")
        val trustManager = SelrofenTrustManager(server.certificates, server.useCertRevocationChecking)
        val client = httpClientFactory.create(server, networkConfiguration, trustManager)
        httpClientInstance = client
        // The client is stored before createAPI runs, so httpClient and api refer to the same
        // instance once initialize returns.
        apiInstance = createAPI(client, networkConfiguration)
    }

    @JvmInline
    value class Endpoint(val endpoint: String)

    fun cancelRequests(endpoint: Endpoint? = null, exclusions: List<String> = emptyList()) {
        /**
         * Before initialize there is nothing to cancel, so this returns quietly instead of going
         * through the throwing httpClient getter.
         */
        if (httpClientInstance == null) return

        Timber.i("Cancelling network requests for endpoint: ${endpoint ?: "all"}")
        if (endpoint == null && exclusions.isNotEmpty()) Timber.d("Excluding endpoints ${exclusions.joinToString(",") { it }}")

        /**
         * Exclusions apply only in this branch; when an endpoint is given they are ignored.
         */
        if (endpoint == null) {
            // Exclusions are matched against the encoded path of each call
            val mutableExclusions = exclusions.map { it }
            httpClient.dispatcher.queuedCalls().forEach {
                // Matching is exact equality on the encoded path, so the exclusion "/v1/status"
                // spares a call to "/v1/status" but not one to "/v1/status/2".
                val url = it.request().url.encodedPath
                if (!mutableExclusions.contains(url)) {
                    Timber.e("Cancelling queued network call for $url")
                    it.cancel()
                } else {
                    Timber.d("Ignoring exclusion $url")
                }
            }

            httpClient.dispatcher.runningCalls().forEach {
                val url = it.request().url.encodedPath
                if (!mutableExclusions.contains(url)) {
                    Timber.e("Cancelling running network call for $url")
                    it.cancel()
                } else {
                    Timber.d("Ignoring exclusion $url")
                }
            }
        } else {
            httpClient.dispatcher.queuedCalls().forEach {
                if (it.request().url.toString().contains(endpoint.endpoint)) {
                    Timber.e("Cancelling queued network call for ${it.request().url.encodedPath}")
                    it.cancel()
                }
            }
            httpClient.dispatcher.runningCalls().forEach {
                if (it.request().url.toString().contains(endpoint.endpoint)) {
                    Timber.e("Cancelling running network call for ${it.request().url.encodedPath}")
                    it.cancel()
                }
            }
        }
    }

    /**
     * Returns false when the client is not initialized, and otherwise uses the same substring rule
     * as cancelRequests.
     */
    fun isRequestInProgress(endpoint: Endpoint? = null): Boolean {
        var inProgress = false
        httpClientInstance?.let {
            if (endpoint == null) {
                // Without an endpoint, any running or queued call counts as in progress.
                if (httpClient.dispatcher.runningCalls().size > 0 || httpClient.dispatcher.queuedCalls().size > 0) {
                    inProgress = true
                }
            } else {
                httpClient.dispatcher.queuedCalls().forEach {
                    if (it.request().url.toString().contains(endpoint.endpoint)) {
                        inProgress = true
                    }
                }
                httpClient.dispatcher.runningCalls().forEach {
                    if (it.request().url.toString().contains(endpoint.endpoint)) {
                        inProgress = true
                    }
                }
            }
        }
        return inProgress
    }
}
