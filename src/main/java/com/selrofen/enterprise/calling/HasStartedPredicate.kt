/*
 * Treats a call as started once its startTime is positive; zero or a negative value counts as not
 * started.
 */
package com.selrofen.enterprise.calling

import com.selrofen.calling.connection.CallState

internal object HasStartedPredicate: (CallState) -> Boolean {
    override fun invoke(callState: CallState): Boolean {
        return callState.startTime > 0
    }
}
