package com.selrofen.calling.media.audio

/**
 * Enum of AEC types for android.
 */
enum class AECType {
    /**
     * DEFAULT is the first constant, so its ordinal is 0.
     */
    DEFAULT,

    OS,

    AEC,

    AECM
}
