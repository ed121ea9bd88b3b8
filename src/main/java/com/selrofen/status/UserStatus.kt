package com.selrofen.status

import com.selrofen.networking.model.UserStatusResponse

/**
 * A user's refreshed status as the server returned it, with the time the refresh request was sent.
 */
data class UserStatus(
    val response: UserStatusResponse,
    val timestamp: Long
)
