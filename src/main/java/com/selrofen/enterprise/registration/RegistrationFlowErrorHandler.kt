/*
 * Callback that passes each Throwable it receives unchanged to the activity's handleError.
 */
package com.selrofen.enterprise.registration

class RegistrationFlowErrorHandler(private val activity: AuthenticationActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
