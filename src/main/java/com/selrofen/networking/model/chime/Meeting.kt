/*
 * Models a meeting payload read by Moshi, with each property taken from a capitalized JSON key;
 * every property is required except WaitingRoom, which defaults to null.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Meeting(
    @Json(name = "MediaPlacement")
    val mediaPlacement: MediaPlacement,
    @Json(name = "JoinableMeeting")
    val joinableMeeting: JoinableMeeting,
    @Json(name = "CurrentAttendee")
    val currentAttendee: CurrentAttendee,
    @Json(name = "MeetingSettings")
    var meetingSettings: MeetingSettings,
    @Json(name = "BridgeInfo")
    val bridgeInfo: BridgeInfo,
    @Json(name = "ChatRoom")
    var meetingChatRoom: MeetingChatRoom,
    @Json(name = "WaitingRoom") val waitingRoom: WaitingRoom? = null
) {
    /**
     * True when the current attendee's profileId equals the profileId of the joinable meeting's
     * organizer.
     */
    fun isCurrentAttendeeOrganizer(): Boolean = currentAttendee.profileId == joinableMeeting.organizer.profileId
}
