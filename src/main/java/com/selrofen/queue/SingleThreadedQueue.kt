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
    @Volatile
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
            try {
                while (true) {
                    // The queue is found empty and the flag reset under one lock, so a later
                    // submit either is picked up by this loop or starts a new worker.
                    val item = synchronized(this@SingleThreadedQueue) {
                        queue.poll().also { if (it == null) queueStarted = false }
                    } ?: break
                    processor(item)
                }
            } catch (e: Throwable) {
                synchronized(this@SingleThreadedQueue) { queueStarted = false }
                throw e
            }
        }.also { it.name = queueID }
    }

    private fun startThread() {
        Timber.d("Checking if queue needs to be started. Size: ${queue.size}, queue started: $queueStarted")
        // A thread is started only when no worker is running.
        synchronized(this) {
            if (!queueStarted) {
                Timber.i("Starting queue $queueID")
                queueStarted = true
                createThread().start()
            }
        }
    }
}
