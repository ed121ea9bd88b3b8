/*
 * Holds one integer, ringBackSeconds, serialized under the JSON key "RingBackSeconds".
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RunningLateRequest(@Json(name = "RingBackSeconds") val ringBackSeconds: Int)
