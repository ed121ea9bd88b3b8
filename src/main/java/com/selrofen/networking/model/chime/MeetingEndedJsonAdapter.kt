/*
 * Maps a MeetingEnded to and from a JSON object with keys EndedAt and EnderProfileId. fromJson
 * reads keys in any order, feeding the timestamp through a long adapter and the id through a
 * string adapter. It skips unknown keys and constructs the object only once both values are set.
 * toJson rejects null and writes both keys in a fixed order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MeetingEndedJsonAdapter(moshi: Moshi) : JsonAdapter<MeetingEnded>() {
    private val options: JsonReader.Options = JsonReader.Options.of("EndedAt", "EnderProfileId")

    /**
     * Long::class.javaPrimitiveType asks Moshi for the adapter of primitive long.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType, emptySet(), "endedAt")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "enderProfileId")

    override fun toString(): String {
        return "GeneratedJsonAdapter(MeetingEnded)"
    }

    override fun fromJson(reader: JsonReader): MeetingEnded {
        // Nullable holders record whether a key was seen, so one still null after the loop means
        // it was absent.
        var endedAt: Long? = null
        var enderProfileId: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    endedAt = longAdapter.fromJson(reader)
                    if (endedAt == null) {
                        throw Util.unexpectedNull("endedAt", "EndedAt", reader)
                    }
                }
                1 -> {
                    enderProfileId = stringAdapter.fromJson(reader)
                    if (enderProfileId == null) {
                        throw Util.unexpectedNull("enderProfileId", "EnderProfileId", reader)
                    }
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards the whole value, nested objects or arrays included, which
                    // keeps the reader on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys fail here, naming both the property and its JSON key.
        return MeetingEnded(
                endedAt ?: throw Util.missingProperty("endedAt", "EndedAt", reader),
                enderProfileId ?: throw Util.missingProperty("enderProfileId", "EnderProfileId",
                        reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: MeetingEnded?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("EndedAt")
        longAdapter.toJson(writer, value_.endedAt)
        writer.name("EnderProfileId")
        stringAdapter.toJson(writer, value_.enderProfileId)
        writer.endObject()
    }
}
