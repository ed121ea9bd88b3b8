/*
 * Gson-mapped room identifier and generation only, without info or metadata.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Uses the same JSON keys as RoomStateJson.
 */
data class RoomStateStub(
        @Expose
        @SerializedName("vgroupId")
        val vGroupID: String = "",

        @Expose
        @SerializedName("generation")
        val generation: Long = 0L
)
