package com.selrofen.enterprise.messages.model

/**
 * Enum to define which fields were updated on room info update, and need to be updated
 *
 */
enum class RoomHeaderPartialUpdates {
    /**
     * Each value names one header field that changed, so only that part needs updating.
     */
    TITLE,
    DESCRIPTION,
    EXPIRATION,
    BURN_ON_READ,
    MASTER,
    ONLY_MASTER
}
