/*
 * Enumerates the playback states of an audio item, from Ready through Error.
 */
package com.selrofen.files

enum class AudioState {
    Ready,
    Playing,
    Paused,
    Stopped,
    Error
}
