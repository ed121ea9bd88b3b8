package com.selrofen.queue

import java.util.concurrent.ConcurrentLinkedQueue
import timber.log.Timber

/**
 * Runs submitted items in order on one named worker thread at a time.
 */
class SingleThreadedQueue<Input : Queue.Input<String>, Output>(
    private val queueID: String,
    private val processor: (Input) -> Output
) : Queue<String, Input> {
    private val queue = ConcurrentLinkedQueue<Input>()
    private var queueStarted = false

    override fun submit(item: Input) {
        Timber.d("Adding item to queue")
        queue.add(item)
        startThread()
    }

    override fun cancel(id: String): Boolean {
        // Removes every queued item with this id; an item already taken by the worker is not
        // affected.
        return queue.removeIf {
            Timber.i("Removing queued item $id")
            it.id == id
        }
    }

    private fun createThread(): Thread {
        Timber.d("Creating thread $queueID")
        return Thread {
            Timber.i("Starting processing of ${queue.size} queued items")
            while (!queue.isEmpty()) {
                processor(queue.poll()!!)
            }
            // Items added after the loop finds the queue empty but before this reset can wait
            // until the next submit.
            queueStarted = false
        }.also { it.name = queueID }
    }

    private fun startThread() {
        Timber.d("Checking if queue needs to be started. Size: ${queue.size}, queue started: $queueStarted")
        // A thread is started only when this item made the queue non-empty.
        if (queue.size == 1 && !queueStarted) {
            Timber.i("Starting queue $queueID")
            queueStarted = true
            createThread().start()
        }
    }
}
