/*
 * Holds the passcode sent as the JSON field Passcode to authorize joining.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json

data class AuthorizeJoinMeetingRequest(
    @Json(name = "Passcode") val passcode: String,
)
