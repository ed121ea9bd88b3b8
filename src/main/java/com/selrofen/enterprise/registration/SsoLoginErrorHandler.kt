/*
 * Passes any Throwable straight through to the activity's handleError.
 */
package com.selrofen.enterprise.registration

class SsoLoginErrorHandler(private val activity: AuthenticationActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
