package com.selrofen.enterprise.newonboarding

import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.registration.ProvisionUserDetails

/**
 * Ends a provision step the server refused. An invalid email sends the user back to start over,
 * so it asks for the registration to be reset.
 */
internal class ProvisionLegacyFailedState(
    private val response: ProvisionUserService.Event,
    private val details: ProvisionUserDetails,
    private val invalidEmail: Boolean,
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(oldState: NewOnboardingState): NewOnboardingState =
        oldState.copy(
            provisionLegacyStatus = ProvisionLegacyStatusDone(
                result = response.details ?: details,
                response = response.response,
                resetRegistration = invalidEmail,
                errorMessage = errorMessage
            )
        )
}
