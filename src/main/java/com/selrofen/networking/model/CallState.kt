/*
 * Gson model of a call's event ID, room host addresses and optional TCP port.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only hostV6 and tcpPort are nullable, and tcpPort defaults to null.
 */
data class CallState(@Expose @SerializedName("eventId") val eventID: String,
                     @Expose @SerializedName("roomURI") val host: String,
                     @Expose @SerializedName("roomURI_ipv6") val hostV6: String?,
                     @Expose @SerializedName("tcpPort") val tcpPort: Int? = null)
