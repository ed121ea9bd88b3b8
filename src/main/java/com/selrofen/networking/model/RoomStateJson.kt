/*
 * Gson-mapped room state that carries info and metadata as strings rather than RoomState's byte
 * arrays.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Missing keys keep these empty or zero defaults.
 */
data class RoomStateJson(
        @Expose
        @SerializedName("vgroupId")
        val vGroupID: String = "",

        @Expose
        @SerializedName("generation")
        val generation: Long = 0L,

        @Expose
        @SerializedName("info")
        val info: String = "",

        @Expose
        @SerializedName("metadata")
        val metadata: String = ""
)
