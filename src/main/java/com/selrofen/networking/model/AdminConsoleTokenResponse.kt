package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Response to an admin console token request
 */
data class AdminConsoleTokenResponse(
    @Expose
    @SerializedName("admin_console_token")
    val token: String
) : SelrofenResponse()
