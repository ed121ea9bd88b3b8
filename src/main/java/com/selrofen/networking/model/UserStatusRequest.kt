/*
 * Holds a user's hashed server ID and last refresh time, serialized by Gson as a status request.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * serverIDHash goes under the JSON key "uname", the same key UserStatusResponse reads.
 */
data class UserStatusRequest(
  @Expose @SerializedName("uname") val serverIDHash: String,
  @Expose @SerializedName("lastRefreshTime") val lastRefreshTime: Long
)
