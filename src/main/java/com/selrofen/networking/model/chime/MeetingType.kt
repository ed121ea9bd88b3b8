/*
 * Parses meeting type strings case-insensitively under Locale.ROOT, so "accesscontrolled" gives
 * ACCESS_CONTROLLED; unknown text returns null, and the parameter rejects null.
 */
package com.selrofen.networking.model.chime

import java.util.Locale

enum class MeetingType(val value: String) {
    MODERATED("Moderated"),
    OPEN("Open"),
    ACCESS_CONTROLLED("AccessControlled"),
    LOCKED("Locked");
    companion object {
        fun fromString(value: String): MeetingType? {
            return values().firstOrNull { it.value.lowercase(Locale.ROOT) == value.lowercase(Locale.ROOT) }
        }
    }
}
