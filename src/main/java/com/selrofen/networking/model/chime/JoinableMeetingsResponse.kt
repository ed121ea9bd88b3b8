/*
 * Response model holding the list of meetings found under the JSON key JoinableMeetings.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class JoinableMeetingsResponse(
        @Json(name = "JoinableMeetings") val joinableMeeting: List<JoinableMeeting>
)
