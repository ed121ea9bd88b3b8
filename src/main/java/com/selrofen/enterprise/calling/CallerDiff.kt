/*
 * Names the kinds of per-caller change: name, image, audio, video, hold and active speaker.
 */
package com.selrofen.enterprise.calling

enum class CallerDiff {
    NAME,
    IMAGE,
    AUDIO_MUTED,
    VIDEO_MUTED,
    ON_HOLD,
    ACTIVE_SPEAKER
}
