/*
 * Holds one call's status, audio settings, connection endpoints, timing and participants keyed by
 * user id, with defaults for all but status. The participants map is a mutable ConcurrentHashMap,
 * so copies made with copy() share the same map. The self participant is found by looking up
 * userID in that map.
 */
package com.selrofen.calling.connection

import com.selrofen.calling.media.audio.AudioMode
import com.selrofen.calling.participant.Participant
import com.selrofen.calling.participant.SelfPopcornParticipant
import java.util.concurrent.ConcurrentHashMap

/**
 * Different call states for [com.selrofen.calling.connection.Call].
 */
data class CallState(
    val status: CallStatus,
    val audioOnlyMode: Boolean = false,
    val startedCall: Boolean = false,
    val initiator : String = "",
    val eventID: String = "",
    val userID : String = "",
    val host : String = "",
    val hostV6: String = "",
    val tcpPort: Int? = null,
    val participants: ConcurrentHashMap<String, Participant> = ConcurrentHashMap(),
    // The call's start time
    val startTime: Long = 0,
    // The call's duration
    val duration: Long = 0,
    val audioMode: AudioMode = AudioMode.NORMAL
) {

    /**
     * Get the self participant.
     */
    val selfParticipant: SelfPopcornParticipant? get() {
        // Yields null when no participant is stored under userID, or when the stored one is not a
        // SelfPopcornParticipant, because as? returns null instead of throwing.
        return participants[userID] as? SelfPopcornParticipant
    }
}
