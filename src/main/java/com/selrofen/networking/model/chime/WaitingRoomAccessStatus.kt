/*
 * Lists waiting-room access states by their wire strings, with a case-insensitive lookup and a
 * check for the two granting states.
 */
package com.selrofen.networking.model.chime

enum class WaitingRoomAccessStatus(val value: String) {
    PENDING("Pending"),
    APPROVED("Approved"),
    AUTHORIZED("Authorized"),
    REJECTED("Rejected"),
    EXPIRED("Expired"),
    DEVICE_CHANGE("DEVICE_CHANGE");

    fun isUserAuthorized(): Boolean {
        return (this == APPROVED || this == AUTHORIZED)
    }

    companion object {
        fun fromString(value: String): WaitingRoomAccessStatus? {
            WaitingRoomAccessStatus.values().forEach {
                // Both sides are lowercased, so "approved" matches APPROVED; input that matches no
                // entry returns null.
                if (it.value.lowercase() == value.lowercase()) {
                    return it
                }
            }
            return null
        }
    }
}
