/*
 * Marks legacy registration as done with the given error, leaving passwordChange at its default.
 */
package com.selrofen.enterprise.newonboarding

class RegisterLegacyErrorUpdate(
    private val error: String
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) = it.copy(
        registerUserStatus = RegisterUserDone(
            errorMessage = error
        )
    )
}
