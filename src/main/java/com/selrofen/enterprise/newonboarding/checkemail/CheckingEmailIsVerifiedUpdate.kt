/*
 * Wraps a fixed flag as a reducer that copies the state with only checkingEmailIsVerified
 * replaced.
 */
package com.selrofen.enterprise.newonboarding.checkemail

private class CheckingEmailIsVerifiedUpdate(
    private val checkEmailVerified: Boolean
) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {

    override fun invoke(state: OnboardingCheckEmailState): OnboardingCheckEmailState =
        state.copy(checkingEmailIsVerified = checkEmailVerified)
}
