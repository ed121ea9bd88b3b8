/*
 * Passes a save outcome and its params on to the upload manager's handling of saved messages.
 */
package com.selrofen.messaging

internal class SavePipelineProcessSaved(
        private val uploadManager: SelrofenMessageUploadManager
) : (Boolean, MessageUploadParams) -> Unit {
    override fun invoke(success: Boolean, params: MessageUploadParams) {
        uploadManager.processSavedMessage(success, params)
    }
}
