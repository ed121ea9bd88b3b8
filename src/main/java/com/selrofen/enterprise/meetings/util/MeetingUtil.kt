/*
 * Formats meeting IDs for display and turns an organizer's display name into a casual form.
 * getFormattedMeetingId splits an ID of ten or more characters into space-separated groups of
 * four, two and four characters. Any characters after the tenth become a fourth group ending in
 * '#', and shorter IDs come back unchanged.
 */
@file:JvmName("MeetingUtilKt")

package com.selrofen.enterprise.meetings.util

import java.util.concurrent.TimeUnit
import com.selrofen.networking.model.chime.Organizer

object MeetingUtil {
    const val JOIN_MEETING_RESULT_KEY = "JoinMeetingResult"
    const val VALID_MEETING_ID_KEY = "ValidMeetingID"

    private const val MEETING_ID_PREFIX_RANGE_START = 0
    private const val MEETING_ID_PREFIX_RANGE_END = 3

    private const val MEETING_ID_MID_COMPONENT_RANGE_START = 4
    private const val MEETING_ID_MID_COMPONENT_RANGE_END = 5

    private const val MEETING_ID_SUFFIX_RANGE_START = 6
    private const val MEETING_ID_SUFFIX_RANGE_END = 9

    private const val MEETING_ID_ATTENDEE_IDENTIFIER_RANGE_START = 10

    // Length of a meeting ID without an attendee identifier
    private const val BRIDGE_MEETING_ID_LENGTH = 10

    fun getFormattedMeetingId(meetingId: String): String {
        var formattedMeetingID: String = meetingId
        // For example, 1234567890 becomes "1234 56 7890", and 123456789012 becomes "1234 56 7890
        // 12#".
        if (meetingId.length >= BRIDGE_MEETING_ID_LENGTH) {
            val meetingIdPrefix = meetingId.slice(
                MEETING_ID_PREFIX_RANGE_START..MEETING_ID_PREFIX_RANGE_END
            )
            val meetingIdMidComponent = meetingId.slice(
                MEETING_ID_MID_COMPONENT_RANGE_START..MEETING_ID_MID_COMPONENT_RANGE_END
            )
            val meetingIdSuffix = meetingId.slice(
                MEETING_ID_SUFFIX_RANGE_START..MEETING_ID_SUFFIX_RANGE_END
            )
            formattedMeetingID = if (meetingId.length > BRIDGE_MEETING_ID_LENGTH) {
                val attendeeIdentifier =
                    meetingId.substring(MEETING_ID_ATTENDEE_IDENTIFIER_RANGE_START)
                "$meetingIdPrefix $meetingIdMidComponent $meetingIdSuffix $attendeeIdentifier#"
            } else {
                "$meetingIdPrefix $meetingIdMidComponent $meetingIdSuffix"
            }
        }
        return formattedMeetingID
    }

    val UPCOMING_MEETING_TIME_UNIT = TimeUnit.MILLISECONDS
}

/**
 * A display name that splits on ", " into exactly two parts, as in "Last, First", is reversed to
 * "First Last". Any other number of parts returns the name unchanged.
 */
fun Organizer.getInformalDisplayName(): String {
    val names = this.displayName.split(", ")
    return if (names.size == 2)
        "${names[1]} ${names[0]}"
    else
        this.displayName
}
