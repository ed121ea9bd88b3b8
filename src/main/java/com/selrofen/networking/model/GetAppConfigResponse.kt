/*
 * Response that keeps the config key as a raw JsonObject; configFile is a var, so it can be
 * replaced.
 */
package com.selrofen.networking.model

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetAppConfigResponse(
    @SerializedName("config")
    @Expose
    var configFile: JsonObject
) : SelrofenResponse()
