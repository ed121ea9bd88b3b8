/*
 * Holds one message error for display; only the group ID, title and description are required,
 * while users, convoMods, uploadError and isInbox default to empty, null or false.
 */
package com.selrofen.enterprise.messages.errors

import com.lanbetro.interfaces.SelrofenUserInterface
import com.selrofen.proto.MessageProto

data class MessageError(val vGroupID: String,
                        val title: String,
                        val description: String,
                        val users: List<SelrofenUserInterface> = emptyList(),
                        val convoMods: List<String> = emptyList(),
                        val uploadError: MessageProto.MessageBody.UploadError.ErrorCode? = null,
                        val isInbox: Boolean = false)
