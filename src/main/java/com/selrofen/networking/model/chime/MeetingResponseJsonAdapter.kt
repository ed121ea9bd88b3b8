/*
 * Reads and writes the single-key wrapper object whose "Meeting" value is handed to the Meeting
 * adapter obtained from Moshi. Unknown keys are skipped, and a null or absent Meeting throws.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MeetingResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MeetingResponse>() {
    private val options = JsonReader.Options.of("Meeting")

    private val meetingAdapter =
        moshi.adapter<Meeting>(Meeting::class.java, emptySet(), "meeting")

    override fun fromJson(reader: JsonReader): MeetingResponse {
        var meeting: Meeting? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // A repeated key keeps the last value; a JSON null throws here, while an absent
                // key throws only after endObject below.
                0 -> meeting = meetingAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("meeting", "Meeting", reader)
            }
        }
        reader.endObject()
        return MeetingResponse(
            meeting = meeting ?: throw Util.missingProperty("meeting", "Meeting", reader)
        )
    }

    /**
     * A null response is rejected instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: MeetingResponse?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("Meeting")
        meetingAdapter.toJson(writer, value.meeting)
        writer.endObject()
    }

    override fun toString(): String {
        // 37 is the exact length of "GeneratedJsonAdapter(MeetingResponse)": 21 + 15 + 1.
        return buildString(37) {
            append("GeneratedJsonAdapter(")
            append("MeetingResponse")
            append(')')
        }
    }
}
