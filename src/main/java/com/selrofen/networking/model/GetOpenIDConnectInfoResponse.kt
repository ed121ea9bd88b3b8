/*
 * Response holding OpenID Connect client settings: issuer, client ID, and an optional secret,
 * redirect, scopes, username field and extra parameters.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only issuer and clientID default to empty strings; every other field defaults to null, so
 * callers must handle absent values.
 */
data class GetOpenIDConnectInfoResponse(

    @Expose
    @SerializedName("issuer")
    val issuer: String = "",

    @Expose
    @SerializedName("clientId")
    val clientID: String = "",

    @Expose
    @SerializedName("clientSecret")
    val clientSecret: String? = null,

    @Expose
    @SerializedName("redirect")
    val redirectUri: String? = null,

    @Expose
    @SerializedName("scopes")
    val scopes: String? = null,

    @Expose
    @SerializedName("usernameField")
    val usernameTokenField: String? = null,

    @Expose
    @SerializedName("extraAuthParams")
    val extraAuthParams: Map<String, String>? = null
) : SelrofenResponse()
