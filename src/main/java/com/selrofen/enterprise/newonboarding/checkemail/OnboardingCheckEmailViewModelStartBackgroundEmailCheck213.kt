package com.selrofen.enterprise.newonboarding.checkemail

/**
 * Same as the other background check handler: only enables the resend error flag.
 */
internal object OnboardingCheckEmailViewModelStartBackgroundEmailCheck213 : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(showErrorAsDialog = true)
}
