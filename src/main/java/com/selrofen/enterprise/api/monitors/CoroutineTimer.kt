/*
 * Runs onTimerTick repeatedly on an IO-dispatcher coroutine. start launches a loop that checks
 * elapsed wall-clock time and, once more than the interval has passed, runs the tick while holding
 * a mutex. stop clears the running flag and cancels the scope.
 */
package com.selrofen.enterprise.api.monitors

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import timber.log.Timber

abstract class CoroutineTimer(override val interval: Long, override val timeUnit: TimeUnit) : BackgroundTimer {
    private var running = false
    private val coroutineScope = CoroutineScope(Dispatchers.IO)
    private val taskLock = Mutex()

    override fun start() {
        coroutineScope.launch {
            try {

                running = true
                var lastTick = 0L
                while(running) {
                    // lastTick starts at 0, so the first pass ticks at once; with 1 SECOND, later
                    // ticks wait over 1000 ms after the previous tick ended.
                    if (System.currentTimeMillis() - lastTick > timeUnit.toMillis(interval)) {
                        taskLock.withLock {
                            onTimerTick()
                        }
                        lastTick = System.currentTimeMillis()
                    }
                }
            }
            catch (e: Exception) {
                Timber.e(e)
            }
        }

    }

    override fun stop() {
        try {
            running = false
            coroutineScope.cancel()
        }
        catch (e: Exception) {
            //noop
        }
    }
}
