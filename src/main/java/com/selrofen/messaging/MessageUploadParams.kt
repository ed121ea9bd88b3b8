/*
 * Holds everything needed to upload one outgoing message as a queue Input, with the body kept as a
 * mutable protobuf MessageBody builder. It can be built directly with named arguments, or
 * converted from an UploadMessageParams. In that conversion the serialized payload bytes are
 * parsed back into a builder, and the compose context is copied in after the primary constructor
 * runs.
 */
package com.selrofen.messaging

import com.lanbetro.messaging.SecureRoomManager.RoomOperation
import com.lanbetro.messaging.pending.PendingAction
import com.lanbetro.messaging.upload.UploadMessageParams
import com.lanbetro.selrofen.FileParams
import com.lanbetro.selrofen.SelrofenComposeCtx
import com.lanbetro.selrofen.SelrofenConvoUser
import com.lanbetro.selrofen.SelrofenMsgType
import com.selrofen.proto.MessageProto.MessageBody
import com.selrofen.queue.Queue.Input

data class MessageUploadParams(
    val vGroupID: String,
    var messageType: SelrofenMsgType = SelrofenMsgType.SELROFEN_MSGTYPE_UNSUPPORTED,
    var ttl: Long = -1,
    var burnOnRead: Long = -1,
    var recipients: MutableList<SelrofenConvoUser> = ArrayList(),
    var messagePayload: MessageBody.Builder = MessageBody.newBuilder(),
    val resendMessageID: Int = -1,
    val replyMessageID: String? = null,
    val recoveryResponseAppIDHash: String? = null,
    val isNotificationReply: Boolean = false,
    val isAddToCall: Boolean = false,
    val isSaveOnly: Boolean = false,
    var secureRoomOperation: RoomOperation? = null,
    var fileUploadParams: FileParams? = null,
    var pendingActionsPayload: List<PendingAction>? = null,
    var tagID: String? = null
) : Input<String> {

    /**
     * Declared in the class body, so equals, hashCode, toString and copy ignore it, and a copy()
     * result starts with null here.
     */
    internal var composeContext: SelrofenComposeCtx? = null

    /**
     * Also outside the data-class constructor, so copy() resets it to -1.
     */
    internal var roomVersion: Long = -1

    /**
     * Every instance reports the same constant id, whatever its fields hold.
     */
    override val id: String get() = ""

    /**
     * Maps messageID to resendMessageID and bor to burnOnRead, and always leaves
     * pendingActionsPayload null.
     */
    constructor(uploadMessageParams: UploadMessageParams) : this(
        uploadMessageParams.getvGroupID(),
        uploadMessageParams.messageType,
        uploadMessageParams.ttl,
        uploadMessageParams.bor,
        uploadMessageParams.recipients,
        try {
            MessageBody.parseFrom(uploadMessageParams.messagePayload).toBuilder()
        } catch (e: Exception) {
            // Any exception while parsing the payload falls back to an empty builder, so
            // construction still succeeds with no body content.
            MessageBody.newBuilder()
        },
        uploadMessageParams.messageID,
        uploadMessageParams.replyMessageID,
        uploadMessageParams.recoveryResponseAppIDHash,
        uploadMessageParams.isNotificationReply,
        uploadMessageParams.isAddToCall,
        uploadMessageParams.isSaveOnly,
        uploadMessageParams.roomOperationEvent,
        uploadMessageParams.fileEncryptionParams,
        null,
        uploadMessageParams.tagID
    ) {
        composeContext = uploadMessageParams.composeContext
    }
}
