/*
 * Account termination request; every field is optional and defaults to null, sent as mask_hash,
 * id_token, access_token and refresh_token.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class TerminateAccountRequest(
    @SerializedName("mask_hash")
    @Expose
    val maskHash: String? = null,
    @SerializedName("id_token")
    @Expose
    val ssoIDToken: String? = null,
    @SerializedName("access_token")
    @Expose
    val ssoAccessToken: String? = null,
    @SerializedName("refresh_token")
    @Expose
    val ssoRefreshToken: String? = null
) : SelrofenSessionRequest()
