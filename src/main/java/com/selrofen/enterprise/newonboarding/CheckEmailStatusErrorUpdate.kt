/*
 * Marks the email check as done but unverified, carrying the supplied error message.
 */
package com.selrofen.enterprise.newonboarding

internal class CheckEmailStatusErrorUpdate(
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        checkEmailStatus = CheckEmailStatusDone(
            isEmailVerified = false,
            errorMessage = errorMessage
        )
    )
}
