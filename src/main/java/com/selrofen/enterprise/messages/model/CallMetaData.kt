/*
 * Holds a call's state and display text, plus optional meeting details that stay null unless
 * supplied.
 */
package com.selrofen.enterprise.messages.model

data class CallMetaData(
    val state: CallState,
    val title: String,
    val status: String,
    val summary: String,
    val meetingID: String? = null,
    val meetingKey: ByteArray? = null,
    val meetingAddress: String? = null,
    val ipvSixAddress: String? = null
)
