package com.selrofen.status

/**
 * How recently a user was active: online, idle in 15-minute steps, or offline.
 */
enum class UserPresence {
    ONLINE,
    IDLE_15,
    IDLE_30,
    IDLE_45,
    OFFLINE
}
