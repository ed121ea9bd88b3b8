/*
 * One dial-in phone entry; @Json maps each property to its capitalized JSON key for a Moshi
 * adapter.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class DialIn(
    @Json(name = "Description") val description: String,
    @Json(name = "ISOCode") val isoCode: String,
    @Json(name = "Number") val number: String,
    @Json(name = "TollModel") val tollModel: String
)
