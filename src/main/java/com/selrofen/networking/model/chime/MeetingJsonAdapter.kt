/*
 * Converts between a JSON object and a Meeting with Moshi, handing each of the seven properties to
 * an adapter taken from the Moshi instance at construction. Reading collects values by key into
 * locals and skips unknown keys. It builds the Meeting only after the object ends, and fails if
 * any of the six required keys is absent or null. WaitingRoom alone may be missing or null; a bit
 * mask records whether it was seen and so chooses between the primary constructor and a reflective
 * defaults constructor cached across calls. Writing emits all seven keys in a fixed order.
 */
package com.selrofen.networking.model.chime

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class MeetingJsonAdapter(moshi: Moshi) : JsonAdapter<Meeting>() {
    /**
     * selectName returns the index of a key in this list, so the order must match branches 0 to 6
     * in fromJson; any key not listed yields -1.
     */
    private val options = JsonReader.Options.of(
        "MediaPlacement", "JoinableMeeting", "CurrentAttendee",
        "MeetingSettings", "BridgeInfo", "ChatRoom", "WaitingRoom"
    )

    private val mediaPlacementAdapter = moshi.adapter<MediaPlacement>(
        MediaPlacement::class.java, emptySet(),
        "mediaPlacement"
    )

    private val joinableMeetingAdapter = moshi.adapter<JoinableMeeting>(
        JoinableMeeting::class.java, emptySet(),
        "joinableMeeting"
    )

    private val currentAttendeeAdapter = moshi.adapter<CurrentAttendee>(
        CurrentAttendee::class.java, emptySet(),
        "currentAttendee"
    )

    private val meetingSettingsAdapter = moshi.adapter<MeetingSettings>(
        MeetingSettings::class.java, emptySet(),
        "meetingSettings"
    )

    private val bridgeInfoAdapter = moshi.adapter<BridgeInfo>(
        BridgeInfo::class.java, emptySet(),
        "bridgeInfo"
    )

    private val meetingChatRoomAdapter = moshi.adapter<MeetingChatRoom>(
        MeetingChatRoom::class.java, emptySet(),
        "meetingChatRoom"
    )

    /**
     * This is the only adapter typed as nullable, so a JSON null for WaitingRoom is accepted
     * instead of throwing.
     */
    private val nullableWaitingRoomAdapter = moshi.adapter<WaitingRoom?>(
        WaitingRoom::class.java, emptySet(),
        "waitingRoom"
    )

    /**
     * Filled on the first read that lacks WaitingRoom and reused after that; it is volatile so
     * other threads see the stored reference, and a race only repeats the reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Meeting>? = null

    override fun fromJson(reader: JsonReader): Meeting {
        var mediaPlacement: MediaPlacement? = null
        var joinableMeeting: JoinableMeeting? = null
        var currentAttendee: CurrentAttendee? = null
        var meetingSettings: MeetingSettings? = null
        var bridgeInfo: BridgeInfo? = null
        var meetingChatRoom: MeetingChatRoom? = null
        var waitingRoom: WaitingRoom? = null
        // Bit 6 (0x40) stands for parameter 6, waitingRoom; every bit starts set, meaning the
        // optional value still needs its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one; a required value that
            // decodes to null throws at once, naming the property and its JSON key.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    mediaPlacement = mediaPlacementAdapter.fromJson(reader)
                    if (mediaPlacement == null) {
                        throw Util.unexpectedNull(
                            "mediaPlacement",
                            "MediaPlacement", reader
                        )
                    }
                }

                1 -> {
                    joinableMeeting = joinableMeetingAdapter.fromJson(reader)
                    if (joinableMeeting == null) {
                        throw Util.unexpectedNull(
                            "joinableMeeting",
                            "JoinableMeeting", reader
                        )
                    }
                }

                2 -> {
                    currentAttendee = currentAttendeeAdapter.fromJson(reader)
                    if (currentAttendee == null) {
                        throw Util.unexpectedNull(
                            "currentAttendee",
                            "CurrentAttendee", reader
                        )
                    }
                }

                3 -> {
                    meetingSettings = meetingSettingsAdapter.fromJson(reader)
                    if (meetingSettings == null) {
                        throw Util.unexpectedNull(
                            "meetingSettings",
                            "MeetingSettings", reader
                        )
                    }
                }

                4 -> {
                    bridgeInfo = bridgeInfoAdapter.fromJson(reader)
                    if (bridgeInfo == null) {
                        throw Util.unexpectedNull("bridgeInfo", "BridgeInfo", reader)
                    }
                }

                5 -> {
                    meetingChatRoom = meetingChatRoomAdapter.fromJson(reader)
                    if (meetingChatRoom == null) {
                        throw Util.unexpectedNull(
                            "meetingChatRoom",
                            "ChatRoom", reader
                        )
                    }
                }

                6 -> {
                    waitingRoom = nullableWaitingRoomAdapter.fromJson(reader)
                    // The bit is cleared even for an explicit null, so that null is kept instead
                    // of the default: -1 (0xFFFFFFFF) becomes 0xFFFFFFBF, which equals 0x40.inv().
                    mask0 = mask0 and 0x00000040.inv()
                }
            }
        }
        // Required properties are checked only after the whole object is consumed, so an absent
        // key surfaces as missingProperty rather than during the loop.
        reader.endObject()

        // The optional WaitingRoom was present, so the primary constructor can be used directly
        if (mask0 == 0x00000040.inv()) {
            return Meeting(
                mediaPlacement ?: throw Util.missingProperty("mediaPlacement", "MediaPlacement", reader),
                joinableMeeting ?: throw Util.missingProperty("joinableMeeting", "JoinableMeeting", reader),
                currentAttendee ?: throw Util.missingProperty("currentAttendee", "CurrentAttendee", reader),
                meetingSettings ?: throw Util.missingProperty("meetingSettings", "MeetingSettings", reader),
                bridgeInfo ?: throw Util.missingProperty("bridgeInfo", "BridgeInfo", reader),
                meetingChatRoom ?: throw Util.missingProperty("meetingChatRoom", "ChatRoom", reader),
                waitingRoom
            )
        } else {
            // Here WaitingRoom was absent, so mask0 is still -1 with bit 6 set; the
            // Kotlin-generated constructor that takes the seven values plus an Int mask and a
            // marker then substitutes the declared default for that parameter.
            val constructor = constructorRef ?:
            Meeting::class.java.getDeclaredConstructor(MediaPlacement::class.java, JoinableMeeting::class.java,
                CurrentAttendee::class.java, MeetingSettings::class.java, BridgeInfo::class.java, MeetingChatRoom::class.java,
                WaitingRoom::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { constructorRef = it }
            // Nine slots hold the seven properties, the mask, and the trailing marker argument,
            // which is passed as null.
            val objectsInstance = arrayOfNulls<Any?>(9)
            objectsInstance[0] = mediaPlacement ?: throw Util.missingProperty("mediaPlacement", "MediaPlacement", reader)
            objectsInstance[1] = joinableMeeting ?: throw Util.missingProperty("joinableMeeting", "JoinableMeeting", reader)
            objectsInstance[2] = currentAttendee ?: throw Util.missingProperty("currentAttendee", "CurrentAttendee", reader)
            objectsInstance[3] = meetingSettings ?: throw Util.missingProperty("meetingSettings", "MeetingSettings", reader)
            objectsInstance[4] = bridgeInfo ?: throw Util.missingProperty("bridgeInfo", "BridgeInfo", reader)
            objectsInstance[5] = meetingChatRoom ?: throw Util.missingProperty("meetingChatRoom", "ChatRoom", reader)
            objectsInstance[6] = waitingRoom
            objectsInstance[7] = mask0
            objectsInstance[8] = null
            return constructor.newInstance(*objectsInstance)
        }
    }

    /**
     * Every key is written, WaitingRoom included, in the same order as the options list; a null
     * Meeting is rejected rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: Meeting?) {
        if (value == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }

        writer.beginObject()
        writer.name("MediaPlacement")
        mediaPlacementAdapter.toJson(writer, value.mediaPlacement)
        writer.name("JoinableMeeting")
        joinableMeetingAdapter.toJson(writer, value.joinableMeeting)
        writer.name("CurrentAttendee")
        currentAttendeeAdapter.toJson(writer, value.currentAttendee)
        writer.name("MeetingSettings")
        meetingSettingsAdapter.toJson(writer, value.meetingSettings)
        writer.name("BridgeInfo")
        bridgeInfoAdapter.toJson(writer, value.bridgeInfo)
        writer.name("ChatRoom")
        meetingChatRoomAdapter.toJson(writer, value.meetingChatRoom)
        writer.name("WaitingRoom")
        nullableWaitingRoomAdapter.toJson(writer, value.waitingRoom)
        writer.endObject()
    }

    override fun toString(): String {
        // Capacity 29 is the exact length of "GeneratedJsonAdapter(Meeting)": 21 + 7 + 1.
        return buildString(29) {
            append("GeneratedJsonAdapter(")
            append("Meeting")
            append(')')
        }
    }
}
