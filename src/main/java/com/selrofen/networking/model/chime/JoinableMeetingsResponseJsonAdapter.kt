/*
 * Converts the top-level meetings response between JSON and JoinableMeetingsResponse, reading only
 * the JoinableMeetings key. Each list element is handed to the meeting adapter obtained from
 * Moshi. Other keys are skipped, and the list is required and must be non-null.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

/**
 * GENERATED CODE - DO NOT MODIFY BY HAND
 */
internal class JoinableMeetingsResponseJsonAdapter(moshi: Moshi) :
        JsonAdapter<JoinableMeetingsResponse>() {
    /**
     * Single-entry table: selectName gives 0 for JoinableMeetings and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("JoinableMeetings")
    /**
     * Requested from Moshi for List<JoinableMeeting>, so each element is parsed by whatever
     * adapter Moshi resolves for JoinableMeeting.
     */
    private val joinableMeetingListAdapter: JsonAdapter<List<JoinableMeeting>> =
            moshi.adapter(Types.newParameterizedType(List::class.java, JoinableMeeting::class.java),
            emptySet(), "joinableMeeting")

    /**
     * Capacity 46 matches the result's length: 21 for the prefix, 24 for the class name and 1 for
     * the parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("JoinableMeetingsResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): JoinableMeetingsResponse {
        var joinableMeeting: List<JoinableMeeting>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null list fails here, while an empty array is accepted and yields an
                // empty list.
                0 -> joinableMeeting = joinableMeetingListAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("joinableMeeting", "JoinableMeetings", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A response object without the JoinableMeetings key throws missingProperty rather than
        // producing an empty list.
        return JoinableMeetingsResponse(
                joinableMeeting = joinableMeeting ?: throw Util.missingProperty("joinableMeeting",
                "JoinableMeetings", reader)
        )
    }

    /**
     * Always writes the key and its list, and throws on a null response just as the meeting
     * adapter does.
     */
    override fun toJson(writer: JsonWriter, value_: JoinableMeetingsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("JoinableMeetings")
        joinableMeetingListAdapter.toJson(writer, value_.joinableMeeting)
        writer.endObject()
    }
}
