/*
 * Converts meeting JSON objects to and from JoinableMeeting through Moshi. On reading, each key is
 * matched against a fixed name table and its value goes to a delegate adapter for its type; the
 * results are kept in local variables. A bitmask records which of the two defaulted constructor
 * parameters were read. After the object closes, a full mask calls the constructor directly;
 * otherwise a cached reflective handle to the Kotlin defaults constructor fills in the missing
 * defaults. Writing emits all fourteen keys in one fixed order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * GENERATED CODE - DO NOT MODIFY BY HAND
 */
internal class JoinableMeetingJsonAdapter(moshi: Moshi) : JsonAdapter<JoinableMeeting>() {
    /**
     * The index order here is the contract for the when branches in fromJson: selectName returns 0
     * for "Channel" through 13 for "Type", and -1 for any other key. Adding or reordering a name
     * means renumbering those branches.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("Channel", "Id", "Title",
            "Organizer", "PersonToPerson", "ExternalOrganizer", "ParkStatus", "ModeratedStatus",
            "Capabilities", "Passcode", "CreatedAt", "ScheduledStartTime", "ScheduledEndTime",
            "Type")
    /**
     * One String delegate serves channel, id, title, parkStatus, moderatedStatus, passcode and
     * type. It can return null, which fromJson turns into an error for each of these keys.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "channel")
    private val organizerAdapter: JsonAdapter<Organizer> = moshi.adapter(Organizer::class.java,
            emptySet(), "organizer")
    /**
     * Shared by both PersonToPerson and ExternalOrganizer, each of which must be a non-null
     * boolean.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
            emptySet(), "isP2P")
    /**
     * Declared nullable because Capabilities is the one list field that accepts a JSON null
     * without error.
     */
    private val capabilitiesAdapter: JsonAdapter<List<Capability>?> =
            moshi.adapter(Types.newParameterizedType(List::class.java, Capability::class.java),
            emptySet(), "capabilities")
    /**
     * Used only for CreatedAt, which must be a non-null number; the two schedule times use the
     * nullable Long delegate below instead.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(),
            "createdAt")
    private val longOrNullAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
            emptySet(), "scheduledStartTime")

    /**
     * Caches the reflective defaults constructor after its first lookup so later reads skip
     * getDeclaredConstructor. It is volatile so that a reference written by one thread is seen by
     * others.
     */
    @Volatile
    private var constructorRef: Constructor<JoinableMeeting>? = null

    /**
     * Capacity 37 is the exact length of the result: 21 characters of prefix, 15 of the class name
     * and one parenthesis.
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("JoinableMeeting").append(')')
    }

    /**
     * Consumes exactly one JSON object from reader and builds a JoinableMeeting, throwing through
     * Util when a required key is null or absent.
     */
    override fun fromJson(reader: JsonReader): JoinableMeeting {
        // Each field starts null, so after the loop a null means the key never appeared or, for
        // nullable fields, was explicitly null.
        var channel: String? = null
        var id: String? = null
        var title: String? = null
        var organizer: Organizer? = null
        var isP2P: Boolean? = null
        var isExternalOrganizer: Boolean? = null
        var parkStatus: String? = null
        var moderatedStatus: String? = null
        var capabilities: List<Capability>? = null
        var passcode: String? = null
        var createdAt: Long? = null
        var scheduledStartTime: Long? = null
        var scheduledEndTime: Long? = null
        var type: String? = null
        // Starts with all 32 bits set. Bit 8 is cleared when capabilities is read and bit 9 when
        // passcode is read; these are the parameter positions fromJson treats as having defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // A key seen twice is simply read twice, so the later value overwrites the earlier
            // one.
            when (reader.selectName(options)) {
                // An explicit JSON null for a required key fails here with unexpectedNull. This is
                // distinct from the missingProperty error raised after the loop when the key is
                // absent altogether.
                0 -> channel = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("channel",
                        "Channel", reader)
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "Id",
                        reader)
                2 -> title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "Title", reader)
                3 -> organizer = organizerAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "organizer", "Organizer", reader)
                4 -> isP2P = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isP2P",
                        "PersonToPerson", reader)
                5 -> isExternalOrganizer = booleanAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("isExternalOrganizer", "ExternalOrganizer", reader)
                6 -> parkStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "parkStatus", "ParkStatus", reader)
                7 -> moderatedStatus = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "moderatedStatus", "ModeratedStatus", reader)
                8 -> {
                    // A JSON null is stored as null and still clears the bit, so an explicit null
                    // is passed through rather than replaced by the default.
                    capabilities = capabilitiesAdapter.fromJson(reader)
                    // Clears bit 8, the capabilities position: -1 and 0xfffffeff leaves
                    // 0xfffffeff.
                    mask = mask and 0xfffffeff.toInt()
                }
                9 -> {
                    passcode = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("passcode",
                            "Passcode", reader)
                    // Clears bit 9, the passcode position; with both keys present the mask becomes
                    // 0xfffffcff.
                    mask = mask and 0xfffffdff.toInt()
                }
                10 -> createdAt = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "createdAt", "CreatedAt", reader)
                // An absent key and an explicit null both leave this null. No mask bit is touched,
                // so the value is passed to the constructor as it stands.
                11 -> scheduledStartTime = longOrNullAdapter.fromJson(reader)
                12 -> scheduledEndTime = longOrNullAdapter.fromJson(reader)
                13 -> type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type",
                        "Type", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // skipValue discards nested objects or arrays whole, so an unknown key never
                    // leaves the reader partway through its value.
                    reader.skipValue()
                }
            }
        }
        // endObject must follow the loop so the reader sits after this object's closing brace when
        // the caller continues.
        reader.endObject()
        // The mask equals 0xfffffcff only when both Capabilities and Passcode were read. For
        // example, JSON with Capabilities but no Passcode leaves 0xfffffeff, which takes the
        // reflective branch so the passcode default applies.
        if (mask == 0xfffffcff.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return JoinableMeeting(
                    channel = channel ?: throw Util.missingProperty("channel", "Channel", reader),
                    id = id ?: throw Util.missingProperty("id", "Id", reader),
                    title = title ?: throw Util.missingProperty("title", "Title", reader),
                    organizer = organizer ?: throw Util.missingProperty("organizer", "Organizer",
                            reader),
                    isP2P = isP2P ?: throw Util.missingProperty("isP2P", "PersonToPerson", reader),
                    isExternalOrganizer = isExternalOrganizer ?: throw Util.missingProperty(
                            "isExternalOrganizer", "ExternalOrganizer", reader),
                    parkStatus = parkStatus ?: throw Util.missingProperty("parkStatus",
                            "ParkStatus", reader),
                    moderatedStatus = moderatedStatus ?: throw Util.missingProperty("moderatedStatus",
                            "ModeratedStatus", reader),
                    capabilities = capabilities,
                    passcode = passcode as String,
                    createdAt = createdAt ?: throw Util.missingProperty("createdAt", "CreatedAt",
                            reader),
                    scheduledStartTime = scheduledStartTime,
                    scheduledEndTime = scheduledEndTime,
                    type = type ?: throw Util.missingProperty("type", "Type", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<JoinableMeeting> = this.constructorRef ?:
                    JoinableMeeting::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, Organizer::class.java,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    String::class.java, String::class.java,
                    List::class.java, String::class.java, Long::class.javaPrimitiveType,
                    Long::class.javaObjectType, Long::class.javaObjectType, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        // The constructor is stored only after a successful lookup; two threads
                        // racing here would each store an equivalent constructor.
                        this.constructorRef = it
                    }
            // The argument order must match the parameter types listed above. The mask tells the
            // defaults constructor which parameters to replace with their defaults, and the
            // trailing null fills the marker slot. Required values are still checked here, so a
            // missing required key throws before newInstance runs.
            return localConstructor.newInstance(
                    channel ?: throw Util.missingProperty("channel", "Channel", reader),
                    id ?: throw Util.missingProperty("id", "Id", reader),
                    title ?: throw Util.missingProperty("title", "Title", reader),
                    organizer ?: throw Util.missingProperty("organizer", "Organizer", reader),
                    isP2P ?: throw Util.missingProperty("isP2P", "PersonToPerson", reader),
                    isExternalOrganizer ?: throw Util.missingProperty(
                            "isExternalOrganizer", "ExternalOrganizer", reader),
                    parkStatus ?: throw Util.missingProperty("parkStatus", "ParkStatus", reader),
                    moderatedStatus ?: throw Util.missingProperty("moderatedStatus",
                            "ModeratedStatus", reader),
                    capabilities,
                    passcode,
                    createdAt ?: throw Util.missingProperty("createdAt", "CreatedAt", reader),
                    scheduledStartTime,
                    scheduledEndTime,
                    type ?: throw Util.missingProperty("type", "Type", reader),
                    mask,
                    /* DefaultConstructorMarker */ null)
        }
    }

    /**
     * Writes every key in the same order as the options table, even when its value is null. Each
     * value goes to the same delegate adapter that reads it.
     */
    override fun toJson(writer: JsonWriter, value_: JoinableMeeting?) {
        // The adapter itself does not accept null; callers that need nullable output must wrap it
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("Channel")
        stringAdapter.toJson(writer, value_.channel)
        writer.name("Id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("Title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("Organizer")
        organizerAdapter.toJson(writer, value_.organizer)
        writer.name("PersonToPerson")
        booleanAdapter.toJson(writer, value_.isP2P)
        writer.name("ExternalOrganizer")
        booleanAdapter.toJson(writer, value_.isExternalOrganizer)
        writer.name("ParkStatus")
        stringAdapter.toJson(writer, value_.parkStatus)
        writer.name("ModeratedStatus")
        stringAdapter.toJson(writer, value_.moderatedStatus)
        writer.name("Capabilities")
        capabilitiesAdapter.toJson(writer, value_.capabilities)
        writer.name("Passcode")
        stringAdapter.toJson(writer, value_.passcode)
        writer.name("CreatedAt")
        longAdapter.toJson(writer, value_.createdAt)
        writer.name("ScheduledStartTime")
        longOrNullAdapter.toJson(writer, value_.scheduledStartTime)
        writer.name("ScheduledEndTime")
        longOrNullAdapter.toJson(writer, value_.scheduledEndTime)
        writer.name("Type")
        stringAdapter.toJson(writer, value_.type)
        writer.endObject()
    }
}
