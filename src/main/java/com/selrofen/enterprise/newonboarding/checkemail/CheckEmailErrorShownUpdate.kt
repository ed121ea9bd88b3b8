/*
 * Clears a shown check-email error by nulling its text and switching off the registration-reset
 * and dialog flags; every other field stays unchanged.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal object CheckEmailErrorShownUpdate : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            checkEmailError = null,
            resetRegistrationOnError = false,
            showErrorAsDialog = false
        )
}
