/*
 * Callback that forwards any Throwable unchanged to the activity's handleError method.
 */
package com.selrofen.enterprise.registration

class LoginButtonErrorHandler(private val activity: AuthenticationActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
