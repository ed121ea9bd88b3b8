package com.selrofen.messaging

import com.selrofen.status.UserStatus

import timber.log.Timber

/**
 * Logs one info line per status with its response's server ID hash. An empty list logs nothing.
 */
internal object ValidatedUserStatusLogger : (List<UserStatus>) -> Unit {
    override fun invoke(userStatuses: List<UserStatus>) {
        userStatuses.forEach { status ->
            Timber.i("Finished refreshing %s after detecting a -34", status.response.serverIDHash)
        }
    }
}
