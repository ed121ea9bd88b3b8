/*
 * Pairs each read-receipt mode with an integer value and converts integers back to modes.
 */
package com.lanbetro.config

enum class ReadReceiptMode(val value: Int) {
    DISABLED(0),
    ENABLED(1),
    FORCE_ENABLED(2);

    companion object {

        fun fromValue(value: Int): ReadReceiptMode {
            val readReceiptModes = values()
            for (readReceiptMode in readReceiptModes) {
                if (readReceiptMode.value == value) {
                    return readReceiptMode
                }
            }
            // Any integer without a matching constant, such as 7, falls back to DISABLED.
            return getDefault()
        }

        fun getDefault() = DISABLED
    }
}
