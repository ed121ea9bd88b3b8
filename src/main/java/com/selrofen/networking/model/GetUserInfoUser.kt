/*
 * Describes one looked-up user: the user hash and return code have no default and must be given,
 * devices default to an empty list of GetUserInfoDevice entries, and the signing key, bot flag and
 * source are nullable with null defaults.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetUserInfoUser(
    @Expose
    @SerializedName("uname")
    val userIDHash: String,

    @Expose
    @SerializedName("ret_code")
    val returnCode: Int,

    @Expose
    @SerializedName("devices")
    val devices: List<GetUserInfoDevice> = emptyList(),

    @Expose
    @SerializedName("skey")
    val signingKey: String? = null,

    @Expose
    @SerializedName("is_bot")
    val isBot: Int? = null,

    @Expose
    @SerializedName("source")
    val source: String? = null
)
