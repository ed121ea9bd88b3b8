/*
 * Wraps one required ChimeProfile read from the JSON key Profile.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class ChimeSession(
  @Json(name = "Profile") public val profile: ChimeProfile
)
