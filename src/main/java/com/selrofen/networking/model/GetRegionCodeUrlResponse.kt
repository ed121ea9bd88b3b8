package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Plain data holder, not a SelrofenResponse, so it carries no API code.
 */
data class GetRegionCodeUrlResponse(
    @Expose
    @SerializedName("awsRegion")
    val region: String,
    @Expose
    @SerializedName("baseUrl")
    val url: String
)
