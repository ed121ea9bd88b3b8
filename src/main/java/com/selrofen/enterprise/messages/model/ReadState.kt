/*
 * Two-valued read flag; READ has ordinal zero and UNREAD ordinal one.
 */
package com.selrofen.enterprise.messages.model

enum class ReadState {
    READ,
    UNREAD
}
