/*
 * Identifies a deleted audio message by its guid and optional group ID.
 */
package com.selrofen.messaging

data class AudioMessageDeleteEvent(
    val vGroupId: String?,
    val guid: String
)
