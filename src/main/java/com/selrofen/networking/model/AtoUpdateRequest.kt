package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request the ATO mechanism on the server with a new device for the specified user
 */
data class AtoUpdateRequest(
    @Expose
    @SerializedName("uname")
    val userIDHash: String,

    @Expose
    @SerializedName("appid")
    val appID: String,

    @Expose
    @SerializedName("devid1")
    val devID: String,

    @Expose
    @SerializedName("generate_code")
    val generateCode: Int,

    @Expose
    @SerializedName("block_add_device")
    val blockAddDevice: Int,

    @Expose
    @SerializedName("verify_by_email")
    val verifyByEmail: Int,

    @Expose
    @SerializedName("platform")
    val platform: Int = 1,

    @Expose
    @SerializedName("type")
    val type: String = "Android"
) : SelrofenRequest()
