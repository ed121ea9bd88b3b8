/*
 * Sends the device registration result to handleRegisterResponse, the same activity method that
 * also receives user registration results.
 */
package com.selrofen.enterprise.registration

import com.selrofen.registration.RegistrationResult

internal class RegisterDeviceResponseHandler(private val activity: RegistrationActivity) :
    (RegistrationResult) -> Unit {
    override fun invoke(result: RegistrationResult) {
        activity.handleRegisterResponse(result)
    }
}
