/*
 * Maps a MeetingChatRoom to and from a JSON object whose keys ChatRoomId and Title hold its
 * chatRoomID and title. fromJson reads the keys in any order and matches each against a prebuilt
 * options table by index. It skips unknown keys and builds the object only after the closing
 * brace, once both strings are known. One String adapter from the Moshi instance serves both
 * fields, and toJson rejects null and writes both keys in a fixed order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MeetingChatRoomJsonAdapter(moshi: Moshi) : JsonAdapter<MeetingChatRoom>() {
    /**
     * Key order sets the indices selectName returns, so it must match the when branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("ChatRoomId", "Title")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "chatRoomID")

    override fun toString(): String {
        return "GeneratedJsonAdapter(MeetingChatRoom)"
    }

    override fun fromJson(reader: JsonReader): MeetingChatRoom {
        var chatRoomID: String? = null
        var title: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    chatRoomID = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails here, while an absent key is caught after the
                    // loop instead.
                    if (chatRoomID == null) {
                        throw Util.unexpectedNull("chatRoomID", "ChatRoomId", reader)
                    }
                }
                1 -> {
                    title = stringAdapter.fromJson(reader)
                    if (title == null) {
                        throw Util.unexpectedNull("title", "Title", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A repeated key keeps its last value, and a key that never appeared fails here.
        return MeetingChatRoom(
                chatRoomID
                        ?: throw Util.missingProperty("chatRoomID", "ChatRoomId", reader),
                title ?: throw Util.missingProperty("title", "Title", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MeetingChatRoom?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("ChatRoomId")
        stringAdapter.toJson(writer, value_.chatRoomID)
        writer.name("Title")
        stringAdapter.toJson(writer, value_.title)
        writer.endObject()
    }
}
