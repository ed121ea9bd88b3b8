package com.selrofen.enterprise.newonboarding

/**
 * Invokes an update state for when provisioning a legacy account.
 * Setting loading state to the view.
 */
object ProvisionLegacyLoadingStateUpdate : (NewOnboardingState) -> NewOnboardingState {
    /**
     * Changes only the legacy provisioning status, so the other fields stay as they are.
     */
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(
            provisionLegacyStatus = ProvisionLegacyStatusLoading()
        )
    }
}
