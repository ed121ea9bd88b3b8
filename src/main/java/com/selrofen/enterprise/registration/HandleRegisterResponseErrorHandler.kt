/*
 * Passes any error from handling the register response to the activity's shared handleError.
 */
package com.selrofen.enterprise.registration

internal class HandleRegisterResponseErrorHandler(private val activity: RegistrationActivity) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
