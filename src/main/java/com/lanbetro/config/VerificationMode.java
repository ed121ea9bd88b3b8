/*
 * Maps the integer codes 0, 1 and 2 to REQUIRED, OPTIONAL and NONE and back, through getValue and
 * fromValue.
 */
package com.lanbetro.config;

import timber.log.Timber;

/**
 * Enum which represents the Verification Mode.
 */
public enum VerificationMode {
    REQUIRED(0),
    OPTIONAL(1),
    NONE(2);

    private int value;

    VerificationMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static VerificationMode fromValue(int value) {
        for (VerificationMode testValue : VerificationMode.values()) {
            if (testValue.getValue() == value) {
                return testValue;
            }
        }

        // Any code outside 0 to 2, such as -1, falls through the loop to this warning and yields
        // OPTIONAL.
        Timber.w("Unable to match VerificationMode for value: %d, defaulting to Optional(1)", value);
        return OPTIONAL;
    }
}
