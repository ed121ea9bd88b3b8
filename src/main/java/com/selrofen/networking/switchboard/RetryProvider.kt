package com.selrofen.networking.switchboard

import timber.log.Timber

@Suppress("SpellCheckingInspection")
interface RetryProvider {
    var currentAttempt: Int
    var maxAttempts: Int?
    var enabled: Boolean

    fun retry(connectionProvider: ConnectionProvider, immediate: Boolean = false)

    /**
     * @description
     * Ensures the set caps are not being exceeded when attempting a retry.
     * A value of null for [maxAttempts] indicates no cap.
     *
     * @return Is there room to attempt another retry?
     */
    fun validateRetry(): Boolean {
        if (!enabled) {
            return false
        }

        Timber.i("Current attempt is $currentAttempt")

        maxAttempts?.let {
            Timber.i("Max attempts set at $it")

            if (currentAttempt + 1 > it) {
                Timber.e("Denying retry request because attempt is larger than max attempts")
                return false
            }
        }

        currentAttempt++
        Timber.i("Current attempt updated to $currentAttempt")

        return true
    }
}
