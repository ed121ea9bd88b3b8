/*
 * Request body naming a network identifier, with an optional regtoken.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * regToken defaults to null when the caller leaves it out.
 */
data class GetOpenIDConnectInfoRequest(
    @Expose
    @SerializedName("network_identifier")
    val networkID: String,

    @Expose
    @SerializedName("regtoken")
    val regToken: String? = null
) : SelrofenRequest()
