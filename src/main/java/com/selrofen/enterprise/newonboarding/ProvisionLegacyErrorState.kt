/*
 * Turns a failed legacy provisioning call into a new onboarding state: it copies the old state and
 * marks provisionLegacyStatus as done, keeping the request details and a message derived from the
 * exception.
 */
package com.selrofen.enterprise.newonboarding

import com.lanbetro.registration.ProvisionUserDetails

internal class ProvisionLegacyErrorState(
    private val model: NewOnboardingViewModel,
    private val ex: Exception,
    private val details: ProvisionUserDetails
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(oldState: NewOnboardingState): NewOnboardingState {
        // When the exception wraps a cause, the cause supplies the message; fromProvision = true
        // goes to the model's message lookup.
        val errorMessage = model.getExceptionErrorMessage(
            ex = ex.cause ?: ex,
            fromProvision = true
        )
        return oldState.copy(
            provisionLegacyStatus = ProvisionLegacyStatusDone(
                result = details,
                errorMessage = errorMessage
            )
        )
    }
}
