/*
 * Forwards each Throwable it receives, unchanged, to the activity's handleError method.
 */
package com.selrofen.enterprise.registration

class RegistrationLoginErrorHandler(private val activity: AuthenticationActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
