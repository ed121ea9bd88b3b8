/*
 * Routes account reset failures to the activity's shared handleError.
 */
package com.selrofen.enterprise.registration

internal class ResetAccountErrorHandler(private val activity: RegistrationActivity) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
