package com.selrofen.enterprise.newonboarding

/**
 * Invokes the error for when sso is processed due to user cancellation.
 */
class SsoCanceledStateUpdate(private val failed: SSOStatusFailed) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        // Clears the entered info so a retry starts from the beginning.
        return it.copy(
            info = EmptyInfo(),
            ssoStatus = failed
        )
    }
}
