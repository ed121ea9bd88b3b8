/*
 * Carries reply preview data; every field except isAvailable defaults to an empty string or null,
 * so only that flag is required.
 */
package com.selrofen.enterprise.messages.model

import com.selrofen.proto.MessageProto

data class ReplyData(
    val isAvailable: Boolean,
    val messageID: String = "",
    val senderName: String = "",
    val contentText: CharSequence = "",
    val attachmentMetaData: AttachmentMetaData? = null,
    val location: MessageProto.MessageBody.Location? = null
)
