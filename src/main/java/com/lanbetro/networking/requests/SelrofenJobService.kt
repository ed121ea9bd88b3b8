/*
 * Runs scheduled background work as coroutines on the IO dispatcher and reports each result back
 * to the system. onStartJob checks the parameters, skips a job id whose coroutine is still active,
 * and requires the app context to implement SelrofenInitializer. It then starts app initialization
 * if needed and, without waiting for it, launches a coroutine that builds the job through
 * JobFactory, runs it and calls jobFinished with the result. jobMap is shared with onStopJob,
 * which uses it to cancel a running job.
 */
package com.lanbetro.networking.requests

import android.app.job.JobParameters
import android.app.job.JobService
import com.lanbetro.SelrofenCore
import com.lanbetro.networking.requests.jobs.JobFactory
import com.selrofen.initialization.SelrofenInitializer
import com.selrofen.registration.LoginDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap

class SelrofenJobService : JobService() {

    private val supervisorJob = SupervisorJob()
    /**
     * The supervisor job keeps a failing coroutine from cancelling its siblings in this scope.
     */
    private val jobServiceScope = CoroutineScope(supervisorJob + Dispatchers.IO)
    /**
     * Maps each job id to its launched coroutine, so a second start can be detected and onStopJob
     * can cancel it.
     */
    private val jobMap = ConcurrentHashMap<Int, Job>()
    private val jobFactory = JobFactory(SelrofenCore.coreContext)
    /**
     * Holds the initialization coroutine so that repeated starts do not launch a second one while
     * it is still active.
     */
    private var appInitializationJob: Job? = null

    override fun onStartJob(params: JobParameters?): Boolean {
        Timber.i("onStartJob() ${params?.jobId}")

        params ?: run {
            Timber.e("Received a job start with null parameters")
            return false
        }

        val existingJob = jobMap[params.jobId]
        if (existingJob != null && existingJob.isActive) {
            Timber.e("Job ${params.jobId} is already running")
            // Returning true keeps the system treating the work as ongoing, and no duplicate
            // coroutine is launched.
            return true
        }

        val context = SelrofenCore.coreContext.context
        val initializer = context as? SelrofenInitializer
        if (initializer == null) {
            Timber.e("context does not conform to Initializer Interface!")
            // Reports the job as done with no reschedule, since nothing can run without an
            // initializer.
            jobFinished(params, false)
            return false
        }

        initializeAppIfNeeded(initializer)

        val newJob = jobServiceScope.launch {
            val job = jobFactory.createJob(params.jobId)
            // An unknown id makes the factory return null, which counts as a failed run.
            val result = job?.runJob(params) ?: false
            jobFinished(params, result)
        }
        jobMap[params.jobId] = newJob
        // True tells the system the work continues until jobFinished is called from the coroutine.
        return true
    }

    private fun initializeAppIfNeeded(initializer: SelrofenInitializer) {
        if (initializer.isInitialized()) {
            // No need to initialize application again.
            return
        }

        // If there's already a job running in this class, then let that one finish.
        if (appInitializationJob?.isActive == true) {
            return
        }

        Timber.d("Application is not initialized, starting initialization")
        appInitializationJob = jobServiceScope.launch {
            initializer.initializeApplication()

            // Login is attempted only when a session is cached.
            if (!SelrofenCore.coreContext.sessionManager.isSessionCached) {
                Timber.d("User is not signed in. Skipping Login")
                return@launch
            }

            SelrofenCore.coreContext.loginManager.login(LoginDetails()).subscribe()
        }
    }

    override fun onStopJob(params: JobParameters?): Boolean {
        jobMap[params?.jobId]?.cancel()
        // Under the JobService contract, returning true asks the system to reschedule the stopped
        // job.
        return true
    }
}
