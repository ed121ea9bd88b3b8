package com.selrofen.messaging

/**
 * Manages message save queue.
 */
interface MessageSavePipeline {
    /**
     * Saves a message to storage.
     * @param params details about the message.
     */
    fun saveMessage(params: MessageUploadParams)

    /**
     * Cancels a pending message
     * @param id the guid of the message
     * @return true if cancellation is successful, otherwise false.
     */
    fun cancelMessage(id: String): Boolean
}
