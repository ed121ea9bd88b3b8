/*
 * Carries a single passcode string under the JSON key "Passcode", and Moshi generates its adapter.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyJoinMeetingRequest(
        @Json(name = "Passcode") val passcode: String
)
