/*
 * Request that sends a list of user status queries as the "users" JSON array.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RefreshUserStatusRequest(
        @Expose @SerializedName("users") val requests: List<UserStatusRequest>
) : SelrofenSessionRequest()
