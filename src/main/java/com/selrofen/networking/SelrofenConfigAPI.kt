/*
 * Retrofit interface whose calls return Singles that POST a GetAppConfigRequest, one to a fixed
 * admin path and one to a path the caller supplies.
 */
package com.selrofen.networking

import com.selrofen.networking.model.GetAppConfigRequest
import com.selrofen.networking.model.GetAppConfigResponse
import io.reactivex.rxjava3.core.Single
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface SelrofenConfigAPI {
    @POST("/admin-api/client-management/config")
    fun getAppConfig(
        @Body getAppConfigRequest: GetAppConfigRequest
    ): Single<GetAppConfigResponse>

    @POST("{path}")
    fun getConfigDetails(
        @Path("path", encoded = true) path: String,
        @Body getAppConfigRequest: GetAppConfigRequest
    ): Single<GetAppConfigResponse>
}
