package com.selrofen.calling.media.audio

/**
 * Enum of audio modes.
 */
enum class AudioMode {
    /**
     * NORMAL is the only mode with no routing named here.
     */
    NORMAL,

    /**
     * Audio is routed to the speaker.
     */
    SPEAKER,

    /**
     * Audio is routed to the headset.
     */
    HEADSET,

    /**
     * Audio is routed to bluetooth.
     */
    BLUETOOTH
}
