package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * A model class for requesting user profile information.
 */
data class GetUserProfileRequest @JvmOverloads constructor(
    @SerializedName("target_uname")
    @Expose
    val idHash: String,
    @SerializedName("ts")
    @Expose val lastUpdateTimestamp: Long
) : SelrofenSessionRequest()
