package com.selrofen.messaging

/**
 * Manages message send queue.
 */
interface MessageSendPipeline {
    /**
     * Sends a message to a server.
     * @param params details about the message.
     */
    fun sendMessage(params: MessageUploadParams)

    /**
     * Cancels a pending message
     * @param id the guid of the message
     * @return true if cancellation is successful, otherwise false.
     */
    fun cancelMessage(id: String): Boolean
}
