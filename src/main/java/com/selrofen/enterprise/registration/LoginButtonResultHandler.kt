/*
 * Callback that hands each LoginResult on to the activity's handleLoginResult, with no filtering.
 */
package com.selrofen.enterprise.registration

import com.selrofen.registration.LoginResult

class LoginButtonResultHandler(private val activity: AuthenticationActivity) : (LoginResult) -> Unit {
    override fun invoke(result: LoginResult) {
        activity.handleLoginResult(result)
    }
}
