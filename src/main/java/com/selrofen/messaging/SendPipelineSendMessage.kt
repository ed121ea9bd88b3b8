package com.selrofen.messaging

/**
 * Adapts sendMessage to the processor function type that the send pipeline expects.
 */
internal class SendPipelineSendMessage(
        private val receiver: SelrofenMessageUploadManager
) : (MessageUploadParams) -> Boolean {
    override fun invoke(p1: MessageUploadParams): Boolean {
        return receiver.sendMessage(p1)
    }
}
