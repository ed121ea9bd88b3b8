/*
 * Session request to suspend one device, identified by the app ID under target_appid.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SuspendDeviceRequest(
    @SerializedName("target_appid")
    @Expose
    val targetAppID: String
) : SelrofenSessionRequest()
