/*
 * Reads and writes MeetingSettings as a JSON object through Moshi's streaming reader and writer.
 * fromJson matches each key against a fixed options table and stores each value in a nullable
 * local. It then builds the data class, throwing when a required flag is null or absent. toJson
 * writes all eight keys in a fixed order, passing each value to a boolean, nullable string or
 * nullable boolean adapter obtained once from Moshi at construction.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class MeetingSettingsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<MeetingSettings>() {

    /**
     * selectName returns a name's position in this table, so the order must match the when
     * branches in fromJson: index 0 is AttendeeUnmuteEnabled and index 7 is RosterNotify.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "AttendeeUnmuteEnabled",
        "EventModeEnabled",
        "Locked",
        "MuteOnJoinEnabled",
        "MuteOnJoinEnablerProfileId",
        "RecordingEnabled",
        "RemoteMuteEnabled",
        "RosterNotify"
    )

    /**
     * One boolean adapter is shared by all six non-null flags, even though it is requested under
     * the first flag's name.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(), "attendeeUnmuteEnabled"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "muteOnJoinEnablerProfileId"
    )

    /**
     * javaObjectType asks for the boxed Boolean, so a JSON null comes back as null instead of
     * failing as the primitive boolean adapter would.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(
        Boolean::class.javaObjectType,
        emptySet(), "rosterNotify"
    )

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("MeetingSettings").append(')')
    }

    override fun fromJson(reader: JsonReader): MeetingSettings {
        // Each local starts null, so after the loop a required flag that is still null means its
        // key never appeared, which the constructor call turns into a missing-property error.
        var attendeeUnmuteEnabled: Boolean? = null
        var eventModeEnabled: Boolean? = null
        var locked: Boolean? = null
        var muteOnJoinEnabled: Boolean? = null
        var muteOnJoinEnablerProfileId: String? = null
        var recordingEnabled: Boolean? = null
        var remoteMuteEnabled: Boolean? = null
        var rosterNotify: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the key's index in options, or -1 for any other key; a repeated key
            // simply overwrites the earlier value.
            when (reader.selectName(options)) {
                0 -> {
                    // A key present with a JSON null value fails here rather than counting as
                    // absent, e.g. {"Locked": null} throws at once.
                    attendeeUnmuteEnabled = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("attendeeUnmuteEnabled", "AttendeeUnmuteEnabled", reader)
                }
                1 -> {
                    eventModeEnabled = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("eventModeEnabled", "EventModeEnabled", reader)
                }
                2 -> {
                    locked = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("locked", "Locked", reader)
                }
                3 -> {
                    muteOnJoinEnabled = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("muteOnJoinEnabled", "MuteOnJoinEnabled", reader)
                }
                4 -> {
                    // The two nullable fields accept null, and after parsing a null value cannot
                    // be told apart from an absent key.
                    muteOnJoinEnablerProfileId = nullableStringAdapter.fromJson(reader)
                }
                5 -> {
                    recordingEnabled = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("recordingEnabled", "RecordingEnabled", reader)
                }
                6 -> {
                    remoteMuteEnabled = booleanAdapter.fromJson(reader) ?: throw
                    Util.unexpectedNull("remoteMuteEnabled", "RemoteMuteEnabled", reader)
                }
                7 -> {
                    rosterNotify = nullableBooleanAdapter.fromJson(reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Required flags still null here were absent from the object, e.g. input without Locked
        // throws a missing-property error naming both locked and Locked.
        return MeetingSettings(
            attendeeUnmuteEnabled = attendeeUnmuteEnabled ?: throw Util.missingProperty(
                "attendeeUnmuteEnabled", "AttendeeUnmuteEnabled", reader
            ),
            eventModeEnabled = eventModeEnabled ?: throw
            Util.missingProperty("eventModeEnabled", "EventModeEnabled", reader),
            locked = locked ?: throw Util.missingProperty("locked", "Locked", reader),
            muteOnJoinEnabled = muteOnJoinEnabled ?: throw
            Util.missingProperty("muteOnJoinEnabled", "MuteOnJoinEnabled", reader),
            muteOnJoinEnablerProfileId = muteOnJoinEnablerProfileId,
            recordingEnabled = recordingEnabled ?: throw
            Util.missingProperty("recordingEnabled", "RecordingEnabled", reader),
            remoteMuteEnabled = remoteMuteEnabled ?: throw
            Util.missingProperty("remoteMuteEnabled", "RemoteMuteEnabled", reader),
            rosterNotify = rosterNotify
        )
    }

    /**
     * Writes every key, including null values for the two nullable properties; whether those null
     * entries appear in the output depends on the writer's serializeNulls setting.
     */
    override fun toJson(writer: JsonWriter, value_: MeetingSettings?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("AttendeeUnmuteEnabled")
        booleanAdapter.toJson(writer, value_.attendeeUnmuteEnabled)

        writer.name("EventModeEnabled")
        booleanAdapter.toJson(writer, value_.eventModeEnabled)

        writer.name("Locked")
        booleanAdapter.toJson(writer, value_.locked)

        writer.name("MuteOnJoinEnabled")
        booleanAdapter.toJson(writer, value_.muteOnJoinEnabled)

        writer.name("MuteOnJoinEnablerProfileId")
        nullableStringAdapter.toJson(writer, value_.muteOnJoinEnablerProfileId)

        writer.name("RecordingEnabled")
        booleanAdapter.toJson(writer, value_.recordingEnabled)

        writer.name("RemoteMuteEnabled")
        booleanAdapter.toJson(writer, value_.remoteMuteEnabled)

        writer.name("RosterNotify")
        nullableBooleanAdapter.toJson(writer, value_.rosterNotify)

        writer.endObject()
    }
}
