/*
 * Turns off dialog display of errors, copying every other check-email field, loading included,
 * unchanged.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal object ConfirmationPendingUpdate : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState = currentState.copy(showErrorAsDialog = false)
}
