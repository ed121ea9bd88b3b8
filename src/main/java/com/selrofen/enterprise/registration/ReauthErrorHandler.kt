/*
 * Forwards any Throwable it gets directly to the activity's handleError.
 */
package com.selrofen.enterprise.registration

class ReauthErrorHandler(private val activity: AuthenticationActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
