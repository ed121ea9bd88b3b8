/*
 * Parses lifecycle phase strings case-insensitively under Locale.ROOT; fromString returns null for
 * null or unknown input, so "parked" gives PARKED and "Paused" gives null.
 */
package com.selrofen.networking.model.chime

import java.util.Locale

/**
 * Lifecycle phases of the meeting.
 */
enum class MeetingState(val value: String) {
    ACTIVE("Active"),
    PARKED("Parked"),
    UNPARKED("Unparked"),
    ENDED("Ended");
    companion object {
        fun fromString(value: String?): MeetingState? {
            return values().firstOrNull { it.value.lowercase(Locale.ROOT) == value?.lowercase(Locale.ROOT) }
        }
    }
}
