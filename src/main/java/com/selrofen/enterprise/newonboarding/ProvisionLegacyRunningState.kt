package com.selrofen.enterprise.newonboarding

/**
 * Marks a legacy provision step as running; the other fields stay as they are.
 */
internal object ProvisionLegacyRunningState : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(oldState: NewOnboardingState): NewOnboardingState =
        oldState.copy(provisionLegacyStatus = ProvisionLegacyStatusLoading())
}
