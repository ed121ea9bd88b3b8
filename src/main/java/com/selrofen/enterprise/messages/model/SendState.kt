/*
 * Five send states, declared in order from SAVED through FAILED.
 */
package com.selrofen.enterprise.messages.model

enum class SendState {
    SAVED,
    SENDING,
    RETRYING,
    SENT,
    FAILED
}
