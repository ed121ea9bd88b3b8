package com.selrofen.enterprise.newonboarding

import com.lanbetro.registration.ProvisionUserDetails

/**
 * Ends the invite code step without a request: the code was left blank.
 */
internal class ProvisionLegacyInviteBlankState(
    private val details: ProvisionUserDetails,
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(oldState: NewOnboardingState): NewOnboardingState =
        oldState.copy(
            provisionLegacyStatus = ProvisionLegacyStatusDone(
                result = details,
                errorMessage = errorMessage
            )
        )
}
