/*
 * Starts an account check for the email: accountStatus becomes loading and any earlier SSO status
 * is reset to idle.
 */
package com.selrofen.enterprise.newonboarding

internal class CheckAccountStatusLoadingUpdate(
    private val email: String
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        accountStatus = AccountStatusLoading(email),
        ssoStatus = SSOStatusIdle()
    )
}
