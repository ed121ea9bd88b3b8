/*
 * Update function that marks legacy provisioning as done with the given details and error message,
 * with no response and resetRegistration false. Every other field of the state is copied
 * unchanged.
 */
package com.selrofen.enterprise.newonboarding

import com.lanbetro.registration.ProvisionUserDetails

/**
 * Invokes an update for when provisioning legacy account completes.
 */
class ProvisionLegacyDoneStateUpdate(
    private val details: ProvisionUserDetails,
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(
            provisionLegacyStatus = ProvisionLegacyStatusDone(
                result = details,
                response = null,
                resetRegistration = false,
                errorMessage = errorMessage
            )
        )
    }
}
