/*
 * Immutable request holding the group, message, sender user and sender app ids as strings.
 */
package com.lanbetro.messaging.pending

data class PendingRecoveryRequest(
        val vGroupID: String,
        val messageID: String,
        val senderUserID: String,
        val senderAppID: String
)
