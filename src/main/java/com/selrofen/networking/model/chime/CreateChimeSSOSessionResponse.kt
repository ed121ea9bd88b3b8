/*
 * Wraps one non-null ChimeSession read from and written to the JSON key Session.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateChimeSSOSessionResponse(
        @Json(name = "Session")
        val session: ChimeSession
)
