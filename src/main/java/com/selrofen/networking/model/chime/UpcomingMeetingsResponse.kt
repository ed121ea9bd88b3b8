/*
 * Wraps a list of UpcomingMeeting values read from the JSON key "UpcomingMeetings".
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json

data class UpcomingMeetingsResponse(
        @Json(name = "UpcomingMeetings") val upcomingMeetings: List<UpcomingMeeting>
)
