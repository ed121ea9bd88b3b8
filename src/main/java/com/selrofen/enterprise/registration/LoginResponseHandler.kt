/*
 * Hands each LoginResult given to this callback back to the activity, so it can be passed wherever
 * a (LoginResult) -> Unit is expected.
 */
package com.selrofen.enterprise.registration

import com.selrofen.registration.LoginResult

internal class LoginResponseHandler(private val activity: RegistrationActivity) :
    (LoginResult) -> Unit {
    override fun invoke(loginResult: LoginResult) {
        activity.handleLoginResponse(loginResult)
    }
}
