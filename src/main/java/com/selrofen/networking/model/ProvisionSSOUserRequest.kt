package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * ProvisionSSOUserRequest
 *
 * This class defines the payload of the ProvisionSSOUserRequest.
 */
data class ProvisionSSOUserRequest @JvmOverloads constructor(
    /**
     * The Network ID to access to
     */
    @SerializedName("network_identifier")
    @Expose
    val networkID: String,

    /**
     * The access token
     */
    @SerializedName("access_token")
    @Expose
    val accessToken: String,

    /**
     * The refresh token
     */
    @SerializedName("refresh_token")
    @Expose
    val refreshToken: String? = null,

    /**
     * The id token
     */
    @SerializedName("id_token")
    @Expose
    val idToken: String? = null,

    /**
     * The registration token
     */
    @SerializedName("regtoken")
    @Expose
    val regToken: String? = null
) : SelrofenRequest()
