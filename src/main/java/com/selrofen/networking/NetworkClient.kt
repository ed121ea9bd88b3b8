/*
 * Defines the networking layer used by the app, combining proxy management and activity listeners
 * with client setup, raw requests, request cancellation and progress checks. Through it, callers
 * reach the REST and config APIs, the shared OkHttpClient, two trust managers and the current
 * configuration.
 */
package com.selrofen.networking

import com.selrofen.networking.model.SelrofenRequest
import com.selrofen.networking.proxy.ProxyManager
import com.selrofen.networking.ssl.SelrofenTrustManager
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONException
import retrofit2.Retrofit

interface NetworkClient : ProxyManager, NetworkActivityMonitor {
    val networkStatusMonitor: NetworkStatusMonitor

    fun initialize(networkConfiguration: NetworkConfiguration)
    fun initializeConfigApi(server: Server)

    /**
     * Returns an OkHttp Response directly rather than through a callback; file is optional extra
     * payload.
     */
    fun performRequest(endpoint: String, jsonID: String, jsonSecure: String, file: ByteArray? = null): Response

    val config: NetworkConfiguration

    val selrofenRestAPI: SelrofenRestAPI
    /**
     * Nullable, like retrofitClient, unlike selrofenRestAPI, so callers must handle its absence.
     */
    val selrofenConfigAPI: SelrofenConfigAPI?
    val retrofitClient: Retrofit?

    val systemCertTrustManager: SelrofenTrustManager
    val pinnedCertTrustManager: SelrofenTrustManager

    /**
     * Creates a new [OkHttpClient], optionally using certificate pinning.
     *
     * @param userAgent Optional User-Agent header value.
     */
    fun newHttpClient(useCertPinning: Boolean, userAgent: String? = null): OkHttpClient

    /**
     * Endpoints are given as SelrofenRestEndpoint values, unlike the Endpoint wrapper and path
     * strings of BaseNetworkClient.cancelRequests.
     */
    fun cancelRequests(endpoint: SelrofenRestEndpoint? = null, exclusions: List<SelrofenRestEndpoint> = listOf())

    /**
     * Converts the request model [jsonObject] of class [cls] to a JSON string.
     */
    @Throws(JSONException::class)
    fun <T : SelrofenRequest> convertRequestToJson(jsonObject: T, cls: Class<T>, addSessionHeaders: Boolean = false): String

    /**
     * Takes a nullable SelrofenRestEndpoint; the default is null.
     */
    fun isInProgress(endpoint: SelrofenRestEndpoint? = null): Boolean

    val httpClient: OkHttpClient
}
