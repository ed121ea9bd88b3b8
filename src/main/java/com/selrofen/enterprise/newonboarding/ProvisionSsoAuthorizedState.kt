/*
 * Reducer for a successful SSO provision: it swaps in the given SSOInfo and sets an authorized
 * status carrying the response's email-sent flag and that info's transaction id.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.ProvisionSSOUserResponse

internal class ProvisionSsoAuthorizedState(
    private val newInfo: SSOInfo,
    private val response: ProvisionSSOUserResponse
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(oldState: NewOnboardingState): NewOnboardingState {
        return oldState.copy(
            info = newInfo,
            ssoStatus = SSOStatusAuthorized(
                confirmEmailSent = response.emailSent,
                transactionId = newInfo.transactionId
            )
        )
    }
}
