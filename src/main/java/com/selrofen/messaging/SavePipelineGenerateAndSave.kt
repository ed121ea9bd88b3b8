package com.selrofen.messaging

/**
 * Adapts generateAndSaveMessage to the processor function type that the save pipeline expects.
 */
internal class SavePipelineGenerateAndSave(
        private val receiver: SelrofenMessageUploadManager
) : (MessageUploadParams) -> Boolean {
    override fun invoke(uploadParams: MessageUploadParams): Boolean {
        return receiver.generateAndSaveMessage(uploadParams)
    }
}
