/*
 * Reducer for a failed SSO provision that clears info to EmptyInfo and stores a message from the
 * exception's cause, or the exception itself.
 */
package com.selrofen.enterprise.newonboarding

internal class ProvisionSsoFailedState(
    private val model: NewOnboardingViewModel,
    private val ex: Exception
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(oldState: NewOnboardingState): NewOnboardingState {
        val newInfo = EmptyInfo()

        val errorMessage: String = model.getExceptionErrorMessage(ex.cause ?: ex)

        // The result is copied from the model's current state; the oldState argument is not read.
        return model.currentState.copy(
            info = newInfo,
            ssoStatus = SSOStatusFailed(errorMessage = errorMessage)
        )
    }
}
