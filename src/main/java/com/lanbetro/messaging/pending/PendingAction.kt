/*
 * Parcelable record of an action with its ActionType and a target id. The defaults are UNKNOWN and
 * an empty id, so a bare PendingAction() is valid.
 */
package com.lanbetro.messaging.pending

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
class PendingAction(
        val type: ActionType = ActionType.UNKNOWN,
        val targetId: String = ""
) : Parcelable {

    enum class ActionType {
        UNKNOWN,
        ADD_REACTION,
        REMOVE_REACTION,
        ATTEMPTED_UPLOAD
    }
}
