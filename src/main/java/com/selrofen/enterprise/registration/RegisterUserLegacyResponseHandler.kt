/*
 * Passes each RegistrationService event from legacy user registration to the activity's dedicated
 * legacy handler, which is separate from the RegistrationResult handler.
 */
package com.selrofen.enterprise.registration

import com.lanbetro.networking.requests.RegistrationService

internal class RegisterUserLegacyResponseHandler(private val activity: RegistrationActivity) :
    (RegistrationService.Event) -> Unit {
    override fun invoke(event: RegistrationService.Event) {
        activity.handleRegisterUserLegacyResponse(event)
    }
}
