/*
 * Converts Organizer values to and from JSON objects with the keys "DisplayName", "Email" and
 * "Id", which map to displayName, email and profileId. fromJson reads the keys in any order into
 * local nullable holders and builds the Organizer only after the object closes. toJson writes all
 * three keys in a fixed order. The Moshi instance passed in supplies two delegate adapters: one
 * for the required strings and one for the nullable email.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OrganizerJsonAdapter(moshi: Moshi) : JsonAdapter<Organizer>() {
    /**
     * The order of keys here sets the indexes that selectName returns in fromJson: 0 for
     * DisplayName, 1 for Email and 2 for Id.
     */
    private val options = JsonReader.Options.of("DisplayName", "Email", "Id")

    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "displayName")

    private val nullableStringAdapter = moshi.adapter<String?>(String::class.java, emptySet(), "email")

    override fun toString(): String {
        return "GeneratedJsonAdapter(${"Organizer"})"
    }

    override fun fromJson(reader: JsonReader): Organizer {
        reader.beginObject()
        var displayName: String? = null
        var email: String? = null
        var profileId: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key throws here at once, while an absent
                // key throws only at construction below.
                0 -> displayName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("displayName", "DisplayName", reader)
                1 -> email = nullableStringAdapter.fromJson(reader)
                2 -> profileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profileId", "Id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If a key appears twice, the last value read wins, because each match overwrites its
        // holder.
        return Organizer(
                displayName = displayName ?: throw Util.missingProperty("displayName", "DisplayName", reader),
                email = email,
                profileId = profileId ?: throw Util.missingProperty("profileId", "Id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Organizer?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("DisplayName")
        stringAdapter.toJson(writer, value_.displayName)
        writer.name("Email")
        // A null email is still passed to the writer, and the writer's serializeNulls setting
        // decides whether it is emitted.
        nullableStringAdapter.toJson(writer, value_.email)
        writer.name("Id")
        stringAdapter.toJson(writer, value_.profileId)
        writer.endObject()
    }
}
