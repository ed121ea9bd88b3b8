/*
 * Forwards any Throwable it receives straight to the activity's handleError.
 */
package com.selrofen.enterprise.registration

class FastLoginErrorHandler(private val activity: AuthenticationActivity) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        activity.handleError(error)
    }
}
