/*
 * Marks legacy registration as done from a thrown exception, with passwordChange forced to false.
 */
package com.selrofen.enterprise.newonboarding

class RegisterLegacyExceptionUpdate(
    private val viewModel: NewOnboardingViewModel,
    private val exception: Exception
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) = it.copy(
        registerUserStatus = RegisterUserDone(
            passwordChange = false,
            errorMessage = viewModel.getExceptionErrorMessage(exception.cause ?: exception)
        )
    )
}
