package com.selrofen.messaging

/**
 * Adapts processSentMessage to the callback function type that the send pipeline expects.
 */
internal class SendPipelineProcessSent(
        private val receiver: SelrofenMessageUploadManager
) : (Boolean, MessageUploadParams) -> Unit {
    override fun invoke(success: Boolean, params: MessageUploadParams) {
        return receiver.processSentMessage(success, params)
    }
}
