/*
 * Converts CurrentAttendee values to and from a JSON object with the keys Admin, ProfileId,
 * Anonymous, Speaker and Passcode, using Moshi. fromJson matches each key against the options
 * table and hands its value to the shared Boolean or String adapter. It builds the object only
 * after the closing brace, and fails if any of the five keys was absent. toJson writes all five
 * keys in a fixed order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CurrentAttendeeJsonAdapter(moshi: Moshi) : JsonAdapter<CurrentAttendee>() {
    /**
     * selectName returns the position of the matched key in this table, so the when branches in
     * fromJson must stay in the same order: Admin is 0 and Passcode is 4.
     */
    private val options =
        JsonReader.Options.of("Admin", "ProfileId",
            "Anonymous",
            "Speaker","Passcode")

    /**
     * One primitive Boolean adapter serves Admin, Anonymous and Speaker alike, despite its "admin"
     * label.
     */
    private val booleanAdapter = moshi.adapter<Boolean>(
        Boolean::class.javaPrimitiveType, emptySet(), "admin")

    /**
     * Shared by ProfileId and Passcode.
     */
    private val stringAdapter = moshi.adapter<String>(String::class.java, emptySet(), "profileId")

    override fun fromJson(reader: JsonReader): CurrentAttendee {
        // Each local starts null, so after the loop a null means the key never appeared, because
        // an explicit JSON null is rejected earlier by unexpectedNull; a repeated key overwrites
        // its earlier value.
        var admin: Boolean? = null
        var profileId: String? = null
        var anonymous: Boolean? = null
        var speaker: Boolean? = null
        var passcode:String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> admin = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("admin", "Admin", reader)
                1 -> profileId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("profileId", "ProfileId", reader)
                2 -> anonymous = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("anonymous", "Anonymous", reader)
                3 -> speaker = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("speaker", "Speaker", reader)
                4 -> passcode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("passcode", "Passcode", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value must be discarded along with the unknown name, or the next
                    // selectName would land on a value instead of a name.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before construction, so a missing-property error is raised only
        // once every key has been read.
        reader.endObject()
        // For example, a body holding only Admin and ProfileId passes the loop but throws here for
        // anonymous.
        return CurrentAttendee(
            admin = admin ?: throw Util.missingProperty("admin", "Admin", reader),
            profileId = profileId ?: throw Util.missingProperty("profileId", "ProfileId", reader),
            anonymous = anonymous ?: throw Util.missingProperty("anonymous", "Anonymous", reader),
            speaker = speaker ?: throw Util.missingProperty("speaker", "Speaker", reader),
            passcode = passcode ?: throw Util.missingProperty("passcode", "Passcode", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CurrentAttendee?) {
        // This adapter rejects null; nullSafe() wraps it to write JSON null instead.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All five keys are always written, in the same order that options lists them.
        writer.beginObject()
        writer.name("Admin")
        booleanAdapter.toJson(writer, value_.admin)
        writer.name("ProfileId")
        stringAdapter.toJson(writer, value_.profileId)
        writer.name("Anonymous")
        booleanAdapter.toJson(writer, value_.anonymous)
        writer.name("Speaker")
        booleanAdapter.toJson(writer, value_.speaker)
        writer.name("Passcode")
        stringAdapter.toJson(writer, value_.passcode)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CurrentAttendee)"
}
