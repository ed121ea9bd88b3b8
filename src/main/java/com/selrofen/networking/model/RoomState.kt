/*
 * Room state with info and metadata as raw bytes, empty by default.
 */
package com.selrofen.networking.model

data class RoomState(
        val vGroupID: String = "",
        val generation: Long = 0L,
        val info: ByteArray = ByteArray(0),
        val metadata: ByteArray = ByteArray(0)
)
