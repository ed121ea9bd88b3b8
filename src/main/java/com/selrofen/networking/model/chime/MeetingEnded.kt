/*
 * Holds when a meeting ended and the profile id of whoever ended it.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeetingEnded(
    @Json(name = "EndedAt")
    val endedAt: Long,
    @Json(name = "EnderProfileId")
    val enderProfileId: String
)
