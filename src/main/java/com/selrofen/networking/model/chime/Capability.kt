/*
 * Describes one named capability and whether it is enabled, read from the JSON keys Enabled and
 * Name; companion constants hold two name strings.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
public data class Capability(
  @Json(name = "Enabled") public val enabled: Boolean,
  @Json(name = "Name") public val name: String
) {

  public companion object {

    public const val V3_MEETING_EXPERIENCE: String = "V3MeetingExperience"

    public const val CAPABILITY_CALL_ME: String = "DialOut"

  }

}
