package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request the ATO mechanism on the server with a new device for the specified user
 */
data class AddDeviceRequest(
    @Expose
    @SerializedName("selrofenHash")
    val usernameHash: String,

    @Expose
    @SerializedName("device")
    val device: Device,

    @Expose
    @SerializedName("transactionID")
    val transactionID: String
) : SelrofenRequest()
