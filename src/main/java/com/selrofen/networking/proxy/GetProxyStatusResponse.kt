/*
 * Holds a proxy status reply read by Gson, which maps the capitalized JSON keys named in
 * @SerializedName, such as SOCKSProxyPort, onto these Kotlin properties.
 */
package com.selrofen.networking.proxy

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal data class GetProxyStatusResponse(
        @Expose
        @SerializedName("Code")
        val responseCode: Int,

        @Expose
        @SerializedName("Connected")
        val connected: Boolean,

        @Expose
        @SerializedName("VtcId")
        val vtcId: String,

        @Expose
        @SerializedName("SOCKSProxyPort")
        val socksProxyPort: Int)
