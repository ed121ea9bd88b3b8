package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Extends SelrofenRequest rather than SelrofenSessionRequest; password defaults to null, so only token
 * is required.
 */
data class GetAppConfigRequest(

        @SerializedName("token")
        @Expose
        val token: String,

        @SerializedName("password")
        @Expose
        val password: String? = null

) : SelrofenRequest()
