/*
 * Sends the user registration result to handleRegisterResponse, the same activity method that
 * device registration results reach.
 */
package com.selrofen.enterprise.registration

import com.selrofen.registration.RegistrationResult

internal class RegisterUserResponseHandler(private val activity: RegistrationActivity) :
    (RegistrationResult) -> Unit {
    override fun invoke(result: RegistrationResult) {
        activity.handleRegisterResponse(result)
    }
}
