/*
 * Records a failed SSO attempt: info is reset to EmptyInfo and ssoStatus becomes SSOStatusFailed
 * with the supplied message.
 */
package com.selrofen.enterprise.newonboarding

internal class AuthenticateSSOUserFailedUpdate(
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        info = EmptyInfo(),
        ssoStatus = SSOStatusFailed(
            errorMessage = errorMessage
        )
    )
}
