package com.selrofen.enterprise.newonboarding

/**
 * Updates the error for when register or provision fails due to email not being provisioned.
 */
class SsoEmailNotProvisionedStateUpdate(private val errorMessage: String) : (NewOnboardingState) -> NewOnboardingState {
    /**
     * The message names the provisioned username, the app name and the email the user typed in.
     */
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(
            info = EmptyInfo(),
            ssoStatus = SSOStatusFailed(errorMessage)
        )
    }
}
