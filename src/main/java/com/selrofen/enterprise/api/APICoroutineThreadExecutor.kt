/*
 * Runs suspend blocks on the given coroutine scope; blocks launched with the same lock ID share
 * one Mutex, so they never overlap, while blocks with different IDs run concurrently.
 */
package com.selrofen.enterprise.api

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

internal class APICoroutineThreadExecutor(private val scope: CoroutineScope) : APIThreadExecutor {

    /**
     * One Mutex per lock ID, created on first use and never removed.
     */
    private val apiLockMap = ConcurrentHashMap<String, Mutex>()

    override fun launch(block: suspend () -> Unit) {
        this.scope.launch { block() }
    }

    override fun launch(lockID: String, block: suspend () -> Unit) {
        val taskID = UUID.randomUUID().toString()
        // If two callers race, putIfAbsent returns the Mutex stored first, so both share it.
        val mutex = apiLockMap[lockID] ?: Mutex().let { apiLockMap.putIfAbsent(lockID, it) ?: it }

        scope.launch {
            // Wait for my turn
            mutex.withLock {
                Timber.d("${Thread.currentThread().id} Processing background task $taskID using lock $lockID")

                // Do my job
                block()

                Timber.d("${Thread.currentThread().id} Finished background task $taskID using lock $lockID")
            }
        }
    }
}
