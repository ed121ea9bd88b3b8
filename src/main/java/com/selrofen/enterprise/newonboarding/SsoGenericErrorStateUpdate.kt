/*
 * Update function that clears info and sets the SSO status to failed with the given message,
 * keeping other fields.
 */
package com.selrofen.enterprise.newonboarding

/**
 * Generic error update.
 */
class SsoGenericErrorStateUpdate(private val errorMessage: String) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(
            info = EmptyInfo(),
            ssoStatus = SSOStatusFailed(errorMessage)
        )
    }
}
