package com.selrofen.enterprise.messages.info

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.proto.MessageProto

/**
 * Item used to represent an error message to be shown in message info
 */
data class MessageError(
    val vGroupID: String,
    val title: String,
    val description: String = "",
    val users: List<SelrofenUserInterface> = emptyList(),
    val convoMods: List<String> = emptyList(),
    val uploadError: MessageProto.MessageBody.UploadError.ErrorCode? = null,
    val isInbox: Boolean = false,
    val lastAttemptTime: Long = -1L
)
