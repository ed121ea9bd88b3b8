package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Model class that holds the data for a specific user (username, devices, keys, etc.).
 */
data class GetUserInfoUserV2(
    @SerializedName("uname")
    @Expose
    val userIDHash: String,
    @SerializedName("ret_code")
    @Expose
    val returnCode:Int,
    @SerializedName("devices")
    @Expose
    val devices: List<GetUserInfoDevice> = listOf(),
    @SerializedName("skey")
    @Expose
    val signingKey: String? = null,
    @SerializedName("is_bot")
    @Expose
    val isBot: Int? = null,
    @SerializedName("attestation")
    @Expose
    val attestation: String? = null,
    @SerializedName("is_retention_bot")
    @Expose
    val isRetentionBot: Int = 0,
    @SerializedName("source")
    @Expose
    val source: String? = null
)
