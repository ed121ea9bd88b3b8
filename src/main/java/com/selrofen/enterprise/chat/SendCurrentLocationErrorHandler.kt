/*
 * Logs a failure to send the current location through Timber, then asks the fragment to show its
 * location error.
 */
package com.selrofen.enterprise.chat

import timber.log.Timber

class SendCurrentLocationErrorHandler(private val fragment: ConversationFragment) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Timber.e(e)
        fragment.displayLocationError()
    }
}
