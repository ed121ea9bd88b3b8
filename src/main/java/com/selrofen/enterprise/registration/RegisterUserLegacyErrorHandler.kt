/*
 * Routes legacy user registration failures to the activity's shared handleError.
 */
package com.selrofen.enterprise.registration

internal class RegisterUserLegacyErrorHandler(private val activity: RegistrationActivity) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
