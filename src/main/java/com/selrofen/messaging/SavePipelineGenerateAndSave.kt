/*
 * Wraps the upload manager's generate-and-save step as a function that returns its success flag.
 */
package com.selrofen.messaging

internal class SavePipelineGenerateAndSave(
        private val uploadManager: SelrofenMessageUploadManager
) : (MessageUploadParams) -> Boolean {
    override fun invoke(params: MessageUploadParams): Boolean {
        return uploadManager.generateAndSaveMessage(params)
    }
}
