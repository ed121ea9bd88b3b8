/*
 * Marks check-email errors for dialog display, copying every other field unchanged.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal object ForgotPasswordPollUpdate : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(showErrorAsDialog = true)
}
