package com.lanbetro.networking.requests.jobs

import android.app.job.JobParameters

/**
 * Subclasses are created per start by JobFactory and run inside the service's coroutine scope.
 */
abstract class SelrofenJob(val id: Int) {

    /**
     * Run the Job.
     *
     * @param params JobService parameters that may be required for the Job
     *
     * @return true if job finished successfully; false otherwise
     */
    abstract suspend fun runJob(params: JobParameters? = null): Boolean
}
