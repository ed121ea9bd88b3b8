package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A format of JSON message is:
 * {
 *   'Meeting': {...}
 * }
 */
@JsonClass(generateAdapter = true)
data class MeetingResponse(
    @Json(name = "Meeting")
    val meeting: Meeting
)
