package com.selrofen.messaging

/**
 * Adapts processSavedMessage to the callback function type that the save pipeline expects.
 */
internal class SavePipelineProcessSaved(
        private val receiver: SelrofenMessageUploadManager
) : (Boolean, MessageUploadParams) -> Unit {
    override fun invoke(p1: Boolean, p2: MessageUploadParams) {
        return receiver.processSavedMessage(p1, p2)
    }
}
