/*
 * Runs save requests one at a time on a named single-threaded queue. Each item goes to the
 * processor, and the Boolean result goes to the callback along with the same params. Cancellation
 * by id is handled by the queue itself.
 */
package com.selrofen.messaging

import com.selrofen.queue.SingleThreadedQueue

class SelrofenMessageSavePipeline(
    private val processor: (MessageUploadParams) -> Boolean,
    private val callback: (Boolean, MessageUploadParams) -> Unit
) : MessageSavePipeline {

    private val queue = SingleThreadedQueue(
        "MessageSavePipeline",
        ::processQueueItem
    )

    override fun saveMessage(params: MessageUploadParams) {
        queue.submit(params)
    }

    override fun cancelMessage(id: String): Boolean {
        return queue.cancel(id)
    }

    private fun processQueueItem(params: MessageUploadParams) {
        callback(processor(params), params)
    }
}
