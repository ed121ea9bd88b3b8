/*
 * Holds a profile identifier read from the JSON key id.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class ChimeProfile(
  @Json(name = "id") public val profileId: String
)
