/*
 * Relays each LoginResult it receives to the activity's handleLoginResult without changing it.
 */
package com.selrofen.enterprise.registration

import com.selrofen.registration.LoginResult

class SsoLoginResultHandler(private val activity: AuthenticationActivity) : (LoginResult) -> Unit {
    override fun invoke(result: LoginResult) {
        activity.handleLoginResult(result)
    }
}
