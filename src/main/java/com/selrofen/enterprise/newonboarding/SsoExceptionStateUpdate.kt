/*
 * Update function that clears info and marks SSO as failed. The message comes from the model for
 * the exception's cause, or for the exception itself when it has no cause.
 */
package com.selrofen.enterprise.newonboarding

/**
 * Invoked when an exception occurs during SSO processing.
 */
class SsoExceptionStateUpdate(
    private val model: NewOnboardingViewModel,
    private val ex: Exception
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return model.currentState.copy(
            info = EmptyInfo(),
            ssoStatus = SSOStatusFailed(
                model.getExceptionErrorMessage(ex.cause ?: ex)
            )
        )
    }
}
