/*
 * Two-value call lifecycle flag, carried as CallMetaData's state.
 */
package com.selrofen.enterprise.messages.model

enum class CallState {
    STARTED,
    ENDED
}
