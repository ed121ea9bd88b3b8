/*
 * Holds the media endpoint URLs and region fields parsed from one JSON object, with every value
 * kept as a string.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MediaPlacement(
    @Json(name = "AudioDtlsUrl") val audioHostUrl: String,
    @Json(name = "AudioSipUrl") val audioSipUrl: String,
    @Json(name = "AudioWssUrl") val audioFallbackUrl: String,
    @Json(name = "DisplayRegion") val displayRegion: String,
    @Json(name = "Region") val region: String,
    @Json(name = "ScreenBrowserUrl") val screenViewingUrl: String,
    @Json(name = "ScreenWebUrl") val screenWebUrl: String,
    @Json(name = "ScreenWssUrl") val screenDataUrl: String,
    @Json(name = "SignalingUrl") val signalingUrl: String,
    @Json(name = "StunVideoUrl") val stunVideoUrl: String,
    @Json(name = "TurnControlUrl") val turnControlUrl: String,
    @Json(name = "VideoMaxCameras") val videoMaxCameras: String,
    @Json(name = "VideoWssUrl") val videoWssUrl: String
)
