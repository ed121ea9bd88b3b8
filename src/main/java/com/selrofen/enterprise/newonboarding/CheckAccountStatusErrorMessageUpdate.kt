/*
 * Records a failed account check whose message is already known, and keeps the email so the
 * failure stays tied to the checked address.
 */
package com.selrofen.enterprise.newonboarding

internal class CheckAccountStatusErrorMessageUpdate(
    private val email: String,
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        accountStatus = AccountStatusFailed(
            email = email,
            errorMessage = errorMessage
        )
    )
}
