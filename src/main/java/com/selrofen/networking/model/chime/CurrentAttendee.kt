/*
 * Holds five non-null attendee fields read from capitalised JSON keys; since none has a default
 * value, a generated adapter must find every key.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CurrentAttendee(
        @Json(name = "Admin")
        val admin: Boolean,
        @Json(name = "ProfileId")
        val profileId: String,
        @Json(name = "Anonymous")
        val anonymous: Boolean,
        @Json(name = "Speaker")
        val speaker: Boolean,
        @Json(name = "Passcode")
        val passcode: String
)
