/*
 * Records a failed account check caused by an exception, and asks the view model to turn that
 * exception into a message.
 */
package com.selrofen.enterprise.newonboarding

internal class CheckAccountStatusExceptionUpdate(
    private val email: String,
    private val viewModel: NewOnboardingViewModel,
    private val exception: Exception
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        accountStatus = AccountStatusFailed(
            email = email,
            errorMessage =
            viewModel.getExceptionErrorMessage(exception.cause ?: exception)
        )
    )
}
