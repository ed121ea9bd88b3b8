/*
 * Models a waiting room with an id, an enabled flag and a revision number, all required when read
 * from JSON.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WaitingRoom(
    @Json(name = "Id")
    val id: String,
    @Json(name = "Enabled")
    val enabled: Boolean,
    @Json(name = "Revision")
    val revision: Long
)
