/*
 * Maps a scheduler job id to a SelrofenJob built from the core context's services. Only the
 * message retry id is recognised. Any other id is logged and yields null, which the service treats
 * as a failed run.
 */
package com.lanbetro.networking.requests.jobs

import com.selrofen.di.SelrofenCoreContext
import timber.log.Timber

class JobFactory(private val coreContext: SelrofenCoreContext) {

    fun createJob(jobId: Int): SelrofenJob? =
        when (jobId) {
            // Message retry job
            SelrofenMessageRetryJob.JOB_ID -> SelrofenMessageRetryJob(
                coreContext,
                coreContext.sessionManager,
                coreContext.switchboard,
                coreContext.convoRepository
            )
            else -> {
                Timber.e("Error: Unknown Job ID")
                null
            }
        }
}
