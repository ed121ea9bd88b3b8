/*
 * Models a response whose required "Capabilities" JSON key holds a list of Capability values.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyJoinMeetingResponse(
    @Json(name = "Capabilities")
    val capabilities: List<Capability>
)
