/*
 * Maps integer severities 0 to 7 onto named log levels, from EMERGENCY to DEBUG; fromValue returns
 * DEBUG for any other value, such as 9.
 */
package com.selrofen.networking.proxy

internal enum class Vendor1LogLevel(private val value: Int) {
    EMERGENCY(0),
    ALERT(1),
    CRITICAL(2),
    ERROR(3),
    WARNING(4),
    NOTICE(5),
    INFO(6),
    DEBUG(7);

    companion object {
        fun fromValue(value: Int): Vendor1LogLevel {
            for (logLevel in values()) {
                if (logLevel.value == value) {
                    return logLevel
                }
            }

            return DEBUG //Default log level
        }
    }
}
