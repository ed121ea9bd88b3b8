/*
 * Models the reply to a join authorization, read from JSON with capitalized keys, where only
 * MeetingState may be null.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthorizeJoinMeetingResponse(
    @Json(name = "AccessRequestId") val accessRequestId: String,
    @Json(name = "AccessStatus") val accessStatus: String,
    @Json(name = "MeetingPin") val meetingPin: String,
    @Json(name = "MeetingType") val meetingType: String,
    @Json(name = "MeetingState") val meetingState: String?,
) {

    fun isUserAuthorized(): Boolean {
        // If fromString yields null, the == true comparison makes the answer false.
        return WaitingRoomAccessStatus.fromString(accessStatus)?.isUserAuthorized() == true
    }
}
