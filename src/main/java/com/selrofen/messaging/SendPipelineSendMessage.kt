/*
 * Wraps the upload manager's send step as a function returning whether sending succeeded.
 */
package com.selrofen.messaging

internal class SendPipelineSendMessage(
        private val uploadManager: SelrofenMessageUploadManager
) : (MessageUploadParams) -> Boolean {
    override fun invoke(params: MessageUploadParams): Boolean {
        return uploadManager.sendMessage(params)
    }
}
