/*
 * Converts a ChimeSession to and from a JSON object whose only recognized key is "Profile",
 * handing the nested value to a ChimeProfile adapter obtained from Moshi. Reading scans the whole
 * object, keeps the last "Profile" value seen and fails if none was found; writing always emits
 * exactly one "Profile" entry.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Moshi JSON adapter for [com.selrofen.networking.model.chime.ChimeSession].
 */
class ChimeSessionJsonAdapter(moshi: Moshi) : JsonAdapter<ChimeSession>() {
    /**
     * selectName returns index 0 for "Profile", which is the branch in fromJson that reads it.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Profile")
    private val chimeProfileAdapter: JsonAdapter<ChimeProfile> =
        moshi.adapter(ChimeProfile::class.java, emptySet(), "profile")

    override fun toString(): String = "GeneratedJsonAdapter(ChimeSession)"

    override fun fromJson(reader: JsonReader): ChimeSession {
        reader.beginObject()
        var profile: ChimeProfile? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws at once, and a repeated "Profile" key overwrites the
                // earlier value.
                0 -> profile = chimeProfileAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("profile", "Profile", reader)
                -1 -> {
                    // Unknown keys and their values are skipped, so extra fields never fail
                    // parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ChimeSession(
            profile = profile ?: throw Util.missingProperty("profile", "Profile", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value: ChimeSession?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Profile")
        chimeProfileAdapter.toJson(writer, value.profile)
        writer.endObject()
    }
}
