package com.selrofen.calling

import com.lanbetro.interfaces.SelrofenMessageInterface
import com.selrofen.proto.MessageProto

import timber.log.Timber

/**
 * Logs the call message parsed from an active call message's payload
 */
private class ActiveCallMessageLogger(val message: SelrofenMessageInterface) : () -> Unit {
    override fun invoke() {
        // A payload that is not a valid MessageBody throws InvalidProtocolBufferException out of
        // invoke rather than being logged.
        val parsedBody = MessageProto.MessageBody.parseFrom(message.getMessagePayload())!!
        val callMessage = parsedBody.callmessage
        // Logs at debug level with the server message ID and the whole parsed call message.
        Timber.d("Found valid active call message: ${message.getSrvMsgID()}: $callMessage")
    }
}
