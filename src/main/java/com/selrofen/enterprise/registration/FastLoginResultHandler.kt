/*
 * Passes each LoginResult it is invoked with on to the activity's handleLoginResult, unchanged.
 */
package com.selrofen.enterprise.registration

import com.selrofen.registration.LoginResult

class FastLoginResultHandler(private val activity: AuthenticationActivity) : (LoginResult) -> Unit {
    override fun invoke(result: LoginResult) {
        activity.handleLoginResult(result)
    }
}
