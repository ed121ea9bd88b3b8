package com.selrofen.networking.model.chime

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Locale

/**
 * Passcode defaults to empty and capabilities to null when absent from the JSON.
 */
@JsonClass(generateAdapter = true)
data class JoinableMeeting(
    @Json(name = "Channel")
    val channel: String,
    @Json(name = "Id")
    val id: String,
    @Json(name = "Title")
    val title: String,
    @Json(name = "Organizer")
    val organizer: Organizer,
    @Json(name = "PersonToPerson")
    val isP2P: Boolean,
    @Json(name = "ExternalOrganizer")
    val isExternalOrganizer: Boolean,
    @Json(name = "ParkStatus")
    val parkStatus: String,
    @Json(name = "ModeratedStatus")
    val moderatedStatus: String,
    @Json(name = "Capabilities")
    val capabilities: List<Capability>? = null,
    @Json(name = "Passcode")
    val passcode: String = "",
    @Json(name = "CreatedAt")
    val createdAt: Long,
    @Json(name = "ScheduledStartTime")
    val scheduledStartTime: Long?,
    @Json(name = "ScheduledEndTime")
    val scheduledEndTime: Long?,
    @Json(name = "Type")
    val type: String,
) {
    enum class MeetingType(val key: String) {
        Bridge(key = "Bridge"),
        AdHoc(key = "AdHoc"),
        Scheduled(key = "Scheduled"),
        Recurring(key = "Recurring"),
        ;

        companion object {
            fun fromString(string: String): MeetingType? {
                // Both the key and the input are lowercased, so "adhoc", "AdHoc" and "ADHOC"
                // all match AdHoc. Locale.ROOT keeps the
                // lowercasing the same on every device locale.
                return values().firstOrNull { it.key.lowercase(Locale.ROOT) == string.lowercase(Locale.ROOT) }
            }
        }
    }

    /**
     * Returns null when type matches no key, so callers must handle unknown
     * values.
     */
    fun getMeetingType(): MeetingType? {
        return MeetingType.fromString(type)
    }
}
