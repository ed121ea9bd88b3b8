/*
 * Holds an organizer parsed by Moshi, where the JSON Id key fills profileId and the email may be
 * null.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Organizer(
    @Json(name = "DisplayName") val displayName: String,
    @Json(name = "Email") val email: String?,
    @Json(name = "Id") val profileId: String
)
