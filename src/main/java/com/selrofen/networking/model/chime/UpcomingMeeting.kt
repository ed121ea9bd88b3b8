/*
 * Holds one meeting entry, with its JSON key names set by @Json, and derives a typed MeetingType
 * from the free-form eventType string.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json

data class UpcomingMeeting(
        @Json(name = "EventType") val eventType: String,
        @Json(name = "ExternalOrganizer") val externalOrganizer: Boolean,
        @Json(name = "Organizer") val organizer: Organizer,
        @Json(name = "Passcode") val passcode: String,
        @Json(name = "ScheduledStartTime") val scheduledStartTime: Long,
        @Json(name = "ScheduledEndTime") val scheduledEndTime: Long,
        @Json(name = "Summary") val summary: String
) {
    enum class MeetingType(val key: String) {
        Recurring("Recurring"),
        Regular("Regular");

        companion object {
            /**
             * Returns null when the string matches neither key; for example, "Adhoc" gives null.
             */
            fun fromString(string: String): MeetingType? {
                // The key and the input are compared ignoring case, so
                // "recurring" and "Recurring" both match Recurring.
                return values().firstOrNull { it.key.equals(string, ignoreCase = true) }
            }
        }
    }

    /**
     * This is computed on each access and is not a constructor property, so it takes no part in
     * equals, hashCode, toString or copy.
     */
    val meetingType: MeetingType?
        get() = MeetingType.fromString(eventType)
}
