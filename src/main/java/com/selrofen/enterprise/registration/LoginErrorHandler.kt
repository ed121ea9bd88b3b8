/*
 * Routes login failures to the same activity handleError that several other registration callbacks
 * use.
 */
package com.selrofen.enterprise.registration

internal class LoginErrorHandler(private val activity: RegistrationActivity) :
    (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
