/*
 * Schedules one reconnect at a time on a single-thread scheduler, after a random delay of 1 to 9
 * seconds or with no delay when immediate is set. Each call disposes any pending timer. When the
 * delay ends, the attempt is dropped if retries were disabled or the provider already reports
 * connected. This class never changes currentAttempt, so counting and the maxAttempts cap depend
 * on callers using validateRetry. Errors from the timer are sent to the bug reporter.
 */
package com.selrofen.networking.switchboard

import com.selrofen.bugreporter.SelrofenBugReporter
import io.reactivex.rxjava3.core.Scheduler
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.security.SecureRandom
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import timber.log.Timber

class RandomBackoffRetry(
    override var maxAttempts: Int? = 5,
    private val scheduler: Scheduler = Schedulers.from(Executors.newSingleThreadExecutor())
) : RetryProvider {
    override var currentAttempt = 0

    /**
     * Setting enabled to either true or false disposes any pending timer, so re-enabling also
     * cancels a scheduled retry.
     */
    override var enabled: Boolean = false
        set(value) {
            field = value
            timer?.let {
                Timber.i("Cancelling pending retry")
                it.dispose()
            }
        }

    private var timer: Disposable? = null
    private var lastRandom = 0

    override fun retry(connectionProvider: ConnectionProvider, immediate: Boolean) {
        if (!enabled) {
            Timber.e("Ignoring retry attempt because retries are disabled")
            return
        }

        // nextInt(10) yields 0 to 9 and the loop rejects 0, so a non-immediate delay is 1 to 9
        // seconds; for example, draws of 0 then 4 give 4 seconds.
        lastRandom = if (!immediate) {
            val random = SecureRandom()
            var candidate = random.nextInt(10)

            while (candidate == 0) {
                candidate = random.nextInt(10)
            }

            candidate
        } else {
            0
        }

        Timber.i("Scheduling retry attempt #$currentAttempt in $lastRandom seconds")

        // Disposing the old timer first keeps at most one retry scheduled.
        timer?.dispose()
        timer = Single.just(connectionProvider)
            .subscribeOn(scheduler)
            .doOnSubscribe { Timber.i("Starting retry logic for attempt #$currentAttempt") }
            .doOnDispose { Timber.i("Disposing of existing retry timer") }
            .doOnTerminate { Timber.i("Terminating retry timer") }
            .doOnError { Timber.e("Error in retry timer: ${it.message}") }
            .delay(lastRandom.toLong(), TimeUnit.SECONDS)
            .filter {
                // Checked again after the delay because enabled may have changed while waiting.
                if (!enabled) Timber.e("Ignoring scheduled retry because retries got disabled")
                enabled
            }
            .filter {
                // Skips the attempt if a connection was made during the delay, so connect is not
                // called twice.
                if (it.isConnected()) Timber.e("Ignoring retry because Switchboard is already connected")
                !it.isConnected()
            }
            .subscribe({
                Timber.i("Retrying connection #$currentAttempt")
                it.connect()
            }, {
                SelrofenBugReporter.report(java.lang.Exception("Unable to retry Switchboard connection", it))
            })
    }
}
