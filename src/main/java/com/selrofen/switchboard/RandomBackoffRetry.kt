/*
 * Keeps at most one pending reconnect of a ConnectionProvider, fired after a random 1 to 9 second
 * wait, or at once when immediate. The enabled flag gates both scheduling and the delayed firing,
 * and any change to it cancels the pending timer. Attempts are counted only in validateRetry, so
 * callers check that before calling retry.
 */
package com.selrofen.switchboard

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.Random
import java.util.concurrent.TimeUnit
import timber.log.Timber

class RandomBackoffRetry(
    override var maxAttempts: Int? = 5
) : RetryProvider {
    override var currentAttempt = 0
    override var enabled = false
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
        // Check if retrying is disabled
        if (!enabled) {
            Timber.e("Ignoring retry attempt because retries are disabled")
            return
        }

        // Determine delay of next retry
        if (!immediate) {
            val random = Random()
            // Loops until nonzero so that a non-immediate retry always waits 1 to 9 seconds.
            do {
                lastRandom = random.nextInt(10)
            } while (lastRandom == 0)
        } else {
            lastRandom = 0
        }
        Timber.i("Scheduling retry attempt #$currentAttempt in $lastRandom seconds")

        // Create and schedule next retry
        timer?.dispose()
        // The new timer replaces the previous one; enabled and isConnected are checked again after
        // the delay because either can change while waiting.
        timer = Single.just(connectionProvider)
            .subscribeOn(Schedulers.io())
            .delay(lastRandom.toLong(), TimeUnit.SECONDS)
            .filter {
                // Check if retry was disabled
                if (!enabled) {
                    Timber.e("Ignoring scheduled retry because retries got disabled")
                }
                enabled
            }
            .filter {
                // Check if provider is already connected
                if (it.isConnected()) {
                    Timber.e("Ignoring retry because Switchboard is already connected")
                }
                !it.isConnected()
            }
            .subscribe {
                // Reconnect provider
                Timber.i("Retrying connection #$currentAttempt")
                it.connect()
            }
    }
}
