/*
 * Request body for creating a Chime SSO session, serialized with Moshi-generated adapters. The
 * nested device info fills platform, capabilities and the CapabilitiesV2 map with defaults, so
 * callers pass only a token, device id and device token.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateChimeSSOSessionRequest(
    @Json(name = "Token") val token: String,
    @Json(name = "Device") val device: ChimeSSODeviceInfo
) {
    /**
     * Device information for Chime SSO session request
     */
    @JsonClass(generateAdapter = true)
    data class ChimeSSODeviceInfo(
        @Json(name = "Platform") val platform: String = "android",
        @Json(name = "DeviceId") val deviceId: String,
        @Json(name = "DeviceToken") val deviceToken: String,
        @Json(name = "Capabilities") val capabilities: String = "1",
        @Json(name = "CapabilitiesV2") val capabilitiesV2: Map<String, String> = mapOf("CCP" to "2")
    )
}
