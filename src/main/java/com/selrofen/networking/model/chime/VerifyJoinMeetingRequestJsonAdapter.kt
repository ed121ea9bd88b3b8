/*
 * Converts VerifyJoinMeetingRequest to and from a JSON object that holds only "Passcode". fromJson
 * scans the object's keys, skips the others, and throws if the passcode is null or absent. toJson
 * writes the one key and throws on a null request. The string adapter comes from the Moshi
 * instance given to the constructor.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class VerifyJoinMeetingRequestJsonAdapter(moshi: Moshi) : JsonAdapter<VerifyJoinMeetingRequest>() {
    private val options = JsonReader.Options.of("Passcode")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "passcode")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"VerifyJoinMeetingRequest"})"
    }

    override fun fromJson(reader: JsonReader): VerifyJoinMeetingRequest {
        reader.beginObject()
        var passcode: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // If the key is repeated, the later value wins, because each match overwrites
                // passcode.
                0 -> passcode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("passcode", "Passcode", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return VerifyJoinMeetingRequest(
                passcode = passcode ?: throw Util.missingProperty("passcode", "Passcode", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: VerifyJoinMeetingRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Passcode")
        stringAdapter.toJson(writer, value_.passcode)
        writer.endObject()
    }
}
