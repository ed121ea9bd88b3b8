package com.selrofen.networking.interceptors

import com.lanbetro.SelrofenCore
import com.selrofen.networking.SelrofenRestEndpoint
import com.selrofen.networking.urlToSelrofenRestEndpoint
import okhttp3.Interceptor
import okhttp3.Response
import timber.log.Timber

/**
 * Watches session requests for the server's suspension codes and posts an Event when one comes
 * back: the server answers a suspended user with the bare apiCode 3 and a suspended device with 4
 * (the short plain bodies the response converters read as an apiCode). Requests sent before a
 * session exists (registration, region lookup, heartbeat) use those codes for other things and are
 * not watched. The response itself is passed on unchanged.
 */
class UserSuspensionMonitor : Interceptor {

    /**
     * Posted when the user or device can no longer use the session. A null reason means the
     * server gave none; needsDeviceReset asks for the app's data to be reset.
     */
    data class Event @JvmOverloads constructor(
        val reason: Reason? = null,
        val needsDeviceReset: Boolean = false
    )

    enum class Reason {
        USER_SUSPENDED,
        DEVICE_SUSPENDED,
        DEVICE_DELETED,
        CHANGE_PASSWORD
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        if (!response.isSuccessful) return response

        val endpoint = request.url.encodedPath.urlToSelrofenRestEndpoint()
        if (endpoint == null || endpoint in UNWATCHED_ENDPOINTS) return response

        val apiCode = response.peekBody(MAX_CODE_LENGTH + 1L).bytes()
            .takeIf { it.isNotEmpty() && it.size <= MAX_CODE_LENGTH }
            ?.let { String(it).trim().toIntOrNull() }
        val reason = when (apiCode) {
            API_CODE_USER_SUSPENDED -> Reason.USER_SUSPENDED
            API_CODE_DEVICE_SUSPENDED -> Reason.DEVICE_SUSPENDED
            else -> null
        }
        if (reason != null) {
            Timber.i("Server reported $reason for ${endpoint.name}")
            SelrofenCore.postEvent(Event(reason))
        }
        return response
    }

    companion object {
        const val API_CODE_USER_SUSPENDED = 3
        const val API_CODE_DEVICE_SUSPENDED = 4
        private const val MAX_CODE_LENGTH = 2

        private val UNWATCHED_ENDPOINTS = setOf(
            SelrofenRestEndpoint.GET_REGION_CODE_URL,
            SelrofenRestEndpoint.USER_REGION_LOOKUP,
            SelrofenRestEndpoint.CHECK_HEARTBEAT,
            SelrofenRestEndpoint.CHECK_ACCOUNT,
            SelrofenRestEndpoint.CREATE_ACCOUNT,
            SelrofenRestEndpoint.CREATE_PRO_NETWORK,
            SelrofenRestEndpoint.ADD_DEVICE,
            SelrofenRestEndpoint.RESET_ACCOUNT,
            SelrofenRestEndpoint.GET_OPEN_ID_CONNECT_INFO,
            SelrofenRestEndpoint.PROVISION_SSO_USER,
            SelrofenRestEndpoint.IS_EMAIL_VERIFIED,
            SelrofenRestEndpoint.ATO_UPDATE
        )
    }
}
