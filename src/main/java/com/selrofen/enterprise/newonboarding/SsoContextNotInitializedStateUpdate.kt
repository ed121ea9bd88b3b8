package com.selrofen.enterprise.newonboarding

/**
 * Updates the error for when the registration context fails to initialize.
 */
class SsoContextNotInitializedStateUpdate(private val errorMessage: String) : (NewOnboardingState) -> NewOnboardingState {
    /**
     * Used when the registration context for the SSO email can't be set up; clears the entered
     * info.
     */
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(
            info = EmptyInfo(),
            ssoStatus = SSOStatusFailed(errorMessage)
        )
    }
}
