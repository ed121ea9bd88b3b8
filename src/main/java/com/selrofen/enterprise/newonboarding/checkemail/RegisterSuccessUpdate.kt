/*
 * Only turns loading off, copying every other check-email field unchanged.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal object RegisterSuccessUpdate : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(loading = false)
}
