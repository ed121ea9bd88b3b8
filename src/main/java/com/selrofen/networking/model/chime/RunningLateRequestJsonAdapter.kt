/*
 * Converts RunningLateRequest to and from a JSON object with the single key "RingBackSeconds".
 * fromJson loops over the object's keys, keeps the last RingBackSeconds value it reads, and skips
 * any other key together with its value. It builds the request once the object closes. toJson
 * writes that one key, and it needs a non-null value.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RunningLateRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RunningLateRequest>() {
    private val options = JsonReader.Options.of("RingBackSeconds")

    /**
     * The int adapter reads JSON numbers, and the check in fromJson rejects the nulls it may
     * return.
     */
    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "ringBackSeconds")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"RunningLateRequest"})"
    }

    override fun fromJson(reader: JsonReader): RunningLateRequest {
        reader.beginObject()
        var ringBackSeconds: Int? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null, as in {"RingBackSeconds":null}, throws here rather than
                // falling through to the missing-key check.
                0 -> ringBackSeconds = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("ringBackSeconds", "RingBackSeconds", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return RunningLateRequest(
                ringBackSeconds = ringBackSeconds ?: throw Util.missingProperty("ringBackSeconds", "RingBackSeconds", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: RunningLateRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("RingBackSeconds")
        intAdapter.toJson(writer, value_.ringBackSeconds)
        writer.endObject()
    }
}
