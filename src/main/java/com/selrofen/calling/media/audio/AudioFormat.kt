/*
 * Pairs each supported audio codec with a numeric id and display name.
 */
package com.selrofen.calling.media.audio

enum class AudioFormat(
        val id: Int,
        val codecName: String
) {
    AAC(20, "AAC"),
    OPUS(30, "Opus");
}
