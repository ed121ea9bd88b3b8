/*
 * Sends every registration event, successful or not, to the activity's handleRegistrationResult
 * without inspecting it.
 */
package com.selrofen.enterprise.registration

import com.lanbetro.networking.requests.RegistrationService

class RegistrationEventHandler(private val activity: AuthenticationActivity) : (RegistrationService.Event) -> Unit {
    override fun invoke(event: RegistrationService.Event) {
        activity.handleRegistrationResult(event)
    }
}
