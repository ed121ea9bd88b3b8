package com.selrofen.enterprise.api

/**
 * API for handling background threads.
 */
public interface APIThreadExecutor {

    /**
     * Runs blocks sharing lockID one at a time.
     */
    public fun launch(lockID: String, block: suspend () -> Unit)

    /**
     * Runs without any ordering against other tasks.
     */
    public fun launch(block: suspend () -> Unit)
}
