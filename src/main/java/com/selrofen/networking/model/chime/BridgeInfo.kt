/*
 * Holds dial-in and bridge details for a meeting, mapped from capitalized JSON keys.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi builds a dedicated adapter for this class. The seven non-null fields must be present and
 * non-null, while MeetingSummary, PreferredDialin and VanityName may be missing or null.
 */
@JsonClass(generateAdapter = true)
data class BridgeInfo(
    @Json(name = "BridgeUrl") val bridgeUrl: String,
    @Json(name = "DisplayBridgeUrl") val displayBridgeUrl: String,
    @Json(name = "DisplayId") val displayId: String,
    @Json(name = "Domain") val domain: String,
    @Json(name = "MeetingSummary") val meetingSummary: String?,
    @Json(name = "NumberSetId") val numberSetId: String,
    @Json(name = "NumberSetInfoUrl") val numberSetInfoUrl: String,
    @Json(name = "Passcode") val passcode: String,
    @Json(name = "PreferredDialin") val preferredDialIn: String?,
    @Json(name = "VanityName") val vanityName: String?
)
