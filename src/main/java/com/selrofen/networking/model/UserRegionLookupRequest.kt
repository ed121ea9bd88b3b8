package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Extends SelrofenRequest, not SelrofenSessionRequest like the other requests, and sends only
 * usernameHash.
 */
data class UserRegionLookupRequest(
    @SerializedName("usernameHash")
    @Expose
    val usernameHash: String
) : SelrofenRequest()
