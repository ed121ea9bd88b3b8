/*
 * Describes one device entry in a user lookup, mapping Kotlin property names to short JSON keys
 * through Gson annotations. The app and device identifiers have no default and must be given,
 * while each key, key ID and signature field is nullable and defaults to null.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetUserInfoDevice(
    @Expose
    @SerializedName("appid")
    val appIDHash: String,

    @Expose
    @SerializedName("devid2")
    val deviceID: String,

    @Expose
    @SerializedName("pubkey")
    val publicKey: String? = null,

    @Expose
    @SerializedName("pubkey2")
    val publicKey2: String? = null,

    @Expose
    @SerializedName("usig")
    val userSignature: String? = null,

    @Expose
    @SerializedName("eccid")
    val messageKeyID: String? = null,

    @Expose
    @SerializedName("ecc")
    val messageKey: String? = null,

    @Expose
    @SerializedName("eccsig")
    val messageKeySignature: String? = null
)
