/*
 * Reads and writes AuthorizeJoinMeetingResponse as a JSON object. fromJson walks the object's keys
 * once, matches each key against the options table and keeps each value in a local variable. It
 * then checks that every required field arrived before it builds the response. toJson writes the
 * five fields back under the same key names. The options table and both string adapters are made
 * once per adapter instance and reused by every call.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AuthorizeJoinMeetingResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<AuthorizeJoinMeetingResponse>() {
    /**
     * Key order here fixes the indices that selectName returns, so the when branches in fromJson
     * must follow it: MeetingPin is 2 and MeetingState is 4.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("AccessRequestId",
            "AccessStatus", "MeetingPin", "MeetingType", "MeetingState")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "accessRequestId")

    /**
     * Used only for MeetingState, the one field that may hold JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "meetingState")

    override fun toString(): String = buildString(50) {
        append("GeneratedJsonAdapter(").append("AuthorizeJoinMeetingResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): AuthorizeJoinMeetingResponse {
        var accessRequestId: String? = null
        var accessStatus: String? = null
        var meetingPin: String? = null
        var meetingType: String? = null
        var meetingState: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives -1 for a key that is not in options, and a repeated key simply
            // overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    accessRequestId = stringAdapter.fromJson(reader)
                    // A JSON null for a required field fails here at once, rather than waiting for
                    // the missing-field checks below.
                    if (accessRequestId == null) {
                        throw Util.unexpectedNull("accessRequestId", "AccessRequestId", reader)
                    }
                }

                1 -> {
                    accessStatus = stringAdapter.fromJson(reader)
                    if (accessStatus == null) {
                        throw Util.unexpectedNull("accessStatus", "AccessStatus", reader)
                    }
                }

                2 -> {
                    meetingPin = stringAdapter.fromJson(reader)
                    if (meetingPin == null) {
                        throw Util.unexpectedNull("meetingPin", "MeetingPin", reader)
                    }
                }

                3 -> {
                    meetingType = stringAdapter.fromJson(reader)
                    if (meetingType == null) {
                        throw Util.unexpectedNull("meetingType", "MeetingType", reader)
                    }
                }

                // MeetingState stays null whether the key is absent or holds null.
                4 -> meetingState = nullableStringAdapter.fromJson(reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // These checks catch required keys that never appeared. For example, an object with only
        // AccessStatus throws for accessRequestId first.
        if (accessRequestId == null) {
            throw Util.missingProperty("accessRequestId", "AccessRequestId", reader)
        }
        if (accessStatus == null) {
            throw Util.missingProperty("accessStatus", "AccessStatus", reader)
        }
        if (meetingPin == null) {
            throw Util.missingProperty("meetingPin", "MeetingPin", reader)
        }
        if (meetingType == null) {
            throw Util.missingProperty("meetingType", "MeetingType", reader)
        }
        return AuthorizeJoinMeetingResponse(
            accessRequestId = accessRequestId,
            accessStatus = accessStatus,
            meetingPin = meetingPin,
            meetingType = meetingType,
            meetingState = meetingState
        )
    }

    override fun toJson(writer: JsonWriter, value_: AuthorizeJoinMeetingResponse?) {
        // A null response cannot be written, so callers that want null output must wrap the
        // adapter in nullSafe, as the message says.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("AccessRequestId")
        stringAdapter.toJson(writer, value_.accessRequestId)
        writer.name("AccessStatus")
        stringAdapter.toJson(writer, value_.accessStatus)
        writer.name("MeetingPin")
        stringAdapter.toJson(writer, value_.meetingPin)
        writer.name("MeetingType")
        stringAdapter.toJson(writer, value_.meetingType)
        // MeetingState is written even when it is null, through the nullable adapter.
        writer.name("MeetingState")
        nullableStringAdapter.toJson(writer, value_.meetingState)
        writer.endObject()
    }
}
