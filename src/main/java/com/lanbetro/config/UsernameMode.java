/*
 * Maps the integer codes 0 and 1 to the USERNAME and EMAIL modes and back, through getValue and
 * fromValue.
 */
package com.lanbetro.config;

import timber.log.Timber;

/**
 * Enum which represents the Username Mode.
 */
public enum  UsernameMode {

    USERNAME(0),
    EMAIL(1);

    int value;

    UsernameMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static UsernameMode fromValue(int value) {
        for (UsernameMode testValue : UsernameMode.values()) {
            if (testValue.getValue() == value) {
                return testValue;
            }
        }

        // Any code other than 0 or 1, such as 7, falls through the loop to this warning and to
        // EMAIL.
        Timber.w("Unable to match UsernameMode for value: %d, defaulting to Email(1)", value);
        return EMAIL;
    }
}
