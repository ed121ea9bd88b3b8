package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Extends SelrofenRequest rather than SelrofenSessionRequest. The device is sent under the key
 * "initialDevice".
 */
data class ResetAccountRequest(
    @Expose @SerializedName("user") val user: User,
    @Expose @SerializedName("initialDevice") val device: Device,
    @Expose @SerializedName("transactionID") val transactionID: String
) : SelrofenRequest()
