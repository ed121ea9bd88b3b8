/*
 * Holds a meeting's settings flags as read from JSON, with Moshi generating an adapter that maps
 * each capitalized JSON key to a property; only the profile id and the roster notify flag may be
 * null.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeetingSettings(
    @Json(name = "AttendeeUnmuteEnabled") val attendeeUnmuteEnabled: Boolean,
    @Json(name = "EventModeEnabled") val eventModeEnabled: Boolean,
    @Json(name = "Locked") val locked: Boolean,
    @Json(name = "MuteOnJoinEnabled") val muteOnJoinEnabled: Boolean,
    @Json(name = "MuteOnJoinEnablerProfileId") val muteOnJoinEnablerProfileId: String?,
    @Json(name = "RecordingEnabled") val recordingEnabled: Boolean,
    @Json(name = "RemoteMuteEnabled") val remoteMuteEnabled: Boolean,
    @Json(name = "RosterNotify") val rosterNotify: Boolean?
)
