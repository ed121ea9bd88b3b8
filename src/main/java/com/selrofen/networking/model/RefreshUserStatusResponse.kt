/*
 * Reply holding the status of each user from the "users" array, left as an empty list when the key
 * is absent.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RefreshUserStatusResponse(
        @Expose @SerializedName("users") val userStatusResponses: List<UserStatusResponse> = emptyList()
) : SelrofenResponse()
