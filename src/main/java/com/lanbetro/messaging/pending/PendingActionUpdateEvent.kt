/*
 * Event carrying a message's action type, optional target id and pending flag, plus a success flag
 * that defaults to true.
 */
package com.lanbetro.messaging.pending

import com.lanbetro.messaging.pending.PendingAction.ActionType

data class PendingActionUpdateEvent(
        val messageId: String,
        val actionType: ActionType,
        val targetId: String?,
        val pending: Boolean,
        val success: Boolean = true
)
