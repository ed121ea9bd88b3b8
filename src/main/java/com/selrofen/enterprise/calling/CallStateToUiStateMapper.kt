/*
 * Wraps the activity as a function object that forwards each CallState to mapCallStateToUIState
 * and returns its result unchanged.
 */
package com.selrofen.enterprise.calling

import com.selrofen.calling.connection.CallState

internal class CallStateToUiStateMapper(private val activity: CallActivity):
        (CallState) -> CallActivity.CallUIUpdate {
    override fun invoke(state: CallState): CallActivity.CallUIUpdate {
        return activity.mapCallStateToUIState(state)
    }
}
