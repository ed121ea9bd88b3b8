@file:JvmName("MeetingUtilKt")

package com.selrofen.enterprise.meetings.util

import com.selrofen.networking.model.chime.Organizer

/**
 * "Last, First" becomes "First Last". Any name without exactly one ", " is returned unchanged.
 */
fun Organizer.getInformalDisplayName(): String {
    val names = this.displayName.split(", ")
    return if (names.size == 2)
        "${names[1]} ${names[0]}"
    else
        this.displayName
}
