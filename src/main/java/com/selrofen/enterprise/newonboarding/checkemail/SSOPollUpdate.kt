/*
 * Sets errors to show as a dialog, copying every other check-email field unchanged.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal object SSOPollUpdate : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(showErrorAsDialog = true)
}
