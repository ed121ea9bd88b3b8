/*
 * Pairs each large-image attachment mode with a display string resource and an integer value that
 * fromValue looks up.
 */
package com.selrofen.files

import com.lanbetro.R

enum class LargeImageAttachmentsMode(val nameRes: Int, val value: Int) {
    ORIGINAL(R.string.large_image_mode_original, 0),
    OPTIMIZED(R.string.large_image_mode_optimized, 1),
    DATASAVER(R.string.large_image_mode_data_saver, 2);

    companion object {
        const val MAX_THUMBNAIL_SIZE = 1024

        fun fromValue(value: Int): LargeImageAttachmentsMode {
            // An unknown value such as 5 falls back to OPTIMIZED rather than throwing.
            return values().find { it.value == value } ?: getDefault()
        }

        fun getDefault(): LargeImageAttachmentsMode {
            return OPTIMIZED
        }
    }
}
