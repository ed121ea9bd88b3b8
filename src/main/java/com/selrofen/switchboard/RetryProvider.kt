package com.selrofen.switchboard

import timber.log.Timber

/**
 * Holds retry state shared with Switchboard, which resets currentAttempt to 0 on every successful
 * connect.
 */
interface RetryProvider {
    var enabled: Boolean
    var currentAttempt: Int
    var maxAttempts: Int?

    fun retry(connectionProvider: ConnectionProvider, immediate: Boolean = false)

    /**
     * This method is invoked when a reconnection attempt is made following a connection
     * failure. Validates if a reconnection attempt is allowed and increments the number
     * of attempts if applicable.
     *
     * @return Result of the validation.
     */
    fun validateRetry(): Boolean {
        // The limit applies before incrementing. With maxAttempts 5, attempts 1 through 5 pass and
        // the sixth is denied.
        if (!enabled) {
            return false
        }
        Timber.i("Current attempt is $currentAttempt")

        // Check if maximum number of attempts has been reached
        maxAttempts?.let {
            Timber.i("Max attempts set at $it")
            if (currentAttempt + 1 > it) {
                Timber.e("Denying retry request because attempt is larger than max attempts")
                return false
            }
        }

        // Increment number of attempts
        currentAttempt++
        Timber.i("Current attempt updated to $currentAttempt")
        return true
    }
}
