/*
 * Passes a send outcome and its params on to the upload manager's handling of sent messages.
 */
package com.selrofen.messaging

internal class SendPipelineProcessSent(
        private val uploadManager: SelrofenMessageUploadManager
) : (Boolean, MessageUploadParams) -> Unit {
    override fun invoke(success: Boolean, params: MessageUploadParams) {
        uploadManager.processSentMessage(success, params)
    }
}
