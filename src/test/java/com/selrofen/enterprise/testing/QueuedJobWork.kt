package com.selrofen.enterprise.testing

import android.app.job.JobInfo
import android.app.job.JobWorkItem
import android.content.Intent
import androidx.core.app.JobIntentService
import org.robolectric.Robolectric
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowJobScheduler
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * The device's job scheduler for enqueued work (JobIntentService.enqueueWork hands each work item to
 * JobScheduler.enqueue): keeps each item until the test calls [run], which hands its intent to the service's
 * onHandleWork on a worker thread, as JobIntentService does. Use: `@Config(shadows = [QueuedJobWork::class])`.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
class QueuedJobWork : ShadowJobScheduler.ShadowJobSchedulerImpl() {

    @Implementation
    override fun enqueue(job: JobInfo, work: JobWorkItem): Int {
        queued.add(job to work)
        return super.enqueue(job, work)
    }

    companion object {
        private val queued = ConcurrentLinkedQueue<Pair<JobInfo, JobWorkItem>>()

        /** Drops the work queued so far (a test class's earlier test may have left some). */
        fun clear() = queued.clear()

        /** Runs the work queued so far, each item to its end; returns whether there was any. */
        fun run(): Boolean {
            var ran = false
            while (true) {
                val (job, work) = queued.poll() ?: break
                @Suppress("UNCHECKED_CAST")
                val service = Robolectric.buildService(Class.forName(job.service.className) as Class<JobIntentService>).create().get()
                val handle = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
                Thread { handle.invoke(service, work.intent) }.apply { start(); join() }
                ran = true
            }
            return ran
        }
    }
}
