/*
 * Sets the registration status to whatever the view model derives from a provisioning event and
 * email.
 */
package com.selrofen.enterprise.newonboarding

import com.lanbetro.networking.requests.RegistrationService

class RegisterLegacyProvisionErrorUpdate(
    private val viewModel: NewOnboardingViewModel,
    private val response: RegistrationService.Event,
    private val email: String
) : (NewOnboardingState) -> NewOnboardingState {
    /**
     * The status is computed when the update is applied, from the event and email given at
     * construction.
     */
    override fun invoke(it: NewOnboardingState) = it.copy(
        registerUserStatus = viewModel.getProvisionLegacyError(response, email)
    )
}
