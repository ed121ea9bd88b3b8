/*
 * Records a failed SSO attempt by resetting info to EmptyInfo and setting ssoStatus to
 * SSOStatusFailed with the given message.
 */
package com.selrofen.enterprise.newonboarding

internal class AuthenticateSSOUserErrorUpdate(
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        info = EmptyInfo(),
        ssoStatus = SSOStatusFailed(
            errorMessage = errorMessage
        )
    )
}
