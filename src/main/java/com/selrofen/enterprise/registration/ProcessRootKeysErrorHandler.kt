/*
 * Forwards root-key processing failures to the activity's dedicated root-key error callback, not
 * its shared handleError.
 */
package com.selrofen.enterprise.registration

internal class ProcessRootKeysErrorHandler(private val activity: RegistrationActivity) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.onProcessRootKeysError(error)
    }
}
