/*
 * Gson model telling whether a call event in a group is active.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * vGroupId is read from the groupId key.
 */
data class CallStatusDetails(@Expose @SerializedName("eventId") val eventId: String,
                             @Expose @SerializedName("groupId") val vGroupId: String,
                             @Expose @SerializedName("active") val active: Boolean)
