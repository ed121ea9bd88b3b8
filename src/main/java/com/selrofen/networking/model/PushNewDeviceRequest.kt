package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Push a new device payload, optionally with a content backup payload
 */
data class PushNewDeviceRequest(
        @Expose @SerializedName("devicePayload") val newDevicePayload: String,
        @Expose @SerializedName("messagePayload") val contentBackupPayload: String? = null
) : SelrofenSessionRequest()
