/*
 * Sends any Throwable it is given directly to the activity's handleError.
 */
package com.selrofen.enterprise.registration

class SsoStartErrorHandler(private val activity: AuthenticationActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
