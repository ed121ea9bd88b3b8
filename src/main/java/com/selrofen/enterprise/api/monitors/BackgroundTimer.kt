package com.selrofen.enterprise.api.monitors

import java.util.concurrent.TimeUnit

/**
 * Base class which when started performs a task on a background thread
 *
 * Used for background tasks in the api service
 */
interface BackgroundTimer {

    /**
     * Called in a background thread when the timer ticks
     */
    suspend fun onTimerTick()

    /**
     * Launches the periodic loop; stop ends it and cannot be undone by calling start again on the
     * same instance.
     */
    fun start()
    fun stop()

    /**
     * How often [onTimerTick] will be called
     */
    val interval : Long
    /**
     * Unit for interval; together they give the minimum gap between the end of one tick and the
     * start of the next.
     */
    val timeUnit : TimeUnit
}
