package com.selrofen.enterprise.newonboarding

import com.lanbetro.networking.requests.ProvisionUserService
import com.lanbetro.registration.ProvisionUserDetails

/**
 * Invoked when event data provisioning response is received.
 * Falls back to the given details when the event carries none.
 */
class ProvisionLegacyResponseStateUpdate(
    private val event: ProvisionUserService.Event,
    private val defaultDetails: ProvisionUserDetails,
    private val resetRegistration: Boolean,
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {
    /**
     * Prefers the details carried by the event and uses the default details only when the event
     * has none; the response is stored as it came, along with the caller's reset flag and message.
     */
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(
            provisionLegacyStatus = ProvisionLegacyStatusDone(
                result = event.details ?: defaultDetails,
                response = event.response,
                resetRegistration = resetRegistration,
                errorMessage = errorMessage
            )
        )
    }
}
