/*
 * Holds a message's expiry timestamp, defaulting to -1, with display flags.
 */
package com.selrofen.enterprise.messages.info

data class MessageExpirationInfo(
        val expirationTimestamp: Long = -1,
        val isBOR: Boolean = false,
        val isInbox: Boolean = true
)
