/*
 * Holds a chat room's ID and title, both required, read from the ChatRoomId and Title keys.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MeetingChatRoom(
    @Json(name = "ChatRoomId")
    val chatRoomID: String,
    @Json(name = "Title")
    val title: String
)
