/*
 * Declares two Retrofit POST calls that each send a GetAppConfigRequest body and emit one
 * GetAppConfigResponse through an RxJava Single. The first uses a fixed path, and the second takes
 * its whole path from the caller.
 */
package com.selrofen.networking

import com.selrofen.networking.model.GetAppConfigRequest
import com.selrofen.networking.model.GetAppConfigResponse

import io.reactivex.rxjava3.core.Single

import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface SelrofenPlainRestApi {
    companion object {
        const val ENDPOINT_GET_APP_CONFIG = "/admin-api/client-management/config"
        const val ENDPOINT_GET_CONFIG_DETAILS = "{path}"
    }

    @POST(ENDPOINT_GET_APP_CONFIG)
    fun getAppConfig(@Body request: GetAppConfigRequest): Single<GetAppConfigResponse>

    /**
     * With encoded = true, Retrofit inserts the path value without escaping it, so a multi-segment
     * path keeps its slashes.
     */
    @POST(ENDPOINT_GET_CONFIG_DETAILS)
    fun getConfigDetails(
        @Path("path", encoded = true) path: String,
        @Body request: GetAppConfigRequest
    ): Single<GetAppConfigResponse>
}
