/*
 * Stops loading and turns off dialog display of errors, leaving error text and transaction ids as
 * they were.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal object LegacyEmailVerifiedUpdate : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            loading = false,
            showErrorAsDialog = false
        )
}
