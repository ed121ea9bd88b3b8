/*
 * Listens on the app event bus for upload results and schedules the message retry job through the
 * system JobScheduler. Because it registers in init, constructing an instance is enough to start
 * receiving events.
 */
package com.lanbetro.networking.requests.jobs

import android.app.job.JobScheduler
import android.content.Context
import com.lanbetro.SelrofenCore
import com.lanbetro.messaging.upload.UploadMessageService
import org.greenrobot.eventbus.Subscribe
import timber.log.Timber

class SelrofenJobScheduler(private val context: Context) {

    /**
     * Fetched on first use, and the non-null assertion throws if the system service is
     * unavailable.
     */
    private val jobScheduler by lazy { context.getSystemService(JobScheduler::class.java)!! }

    init {
        Timber.i("Initializing Job Scheduler")
        SelrofenCore.eventBus.register(this)
    }

    @Subscribe
    fun scheduleMessageRetry(event: UploadMessageService.Event) {
        // Successful uploads need no retry.
        if (event.success) {
            return
        }

        val outbox = event.outbox
        // Outboxes the retry job declines are left alone, and only the rest trigger scheduling.
        if (!SelrofenMessageRetryJob.shouldScheduleRetry(outbox)) {
            return
        }

        Timber.d("Received Upload Message Error for message ${event.outbox.getID()}")
        SelrofenMessageRetryJob.schedule(context, jobScheduler)
    }
}
