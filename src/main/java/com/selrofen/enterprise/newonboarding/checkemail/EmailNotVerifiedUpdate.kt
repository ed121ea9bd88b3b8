/*
 * Switches errors to non-dialog display; loading, error text and transaction ids carry over
 * unchanged.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal object EmailNotVerifiedUpdate : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(showErrorAsDialog = false)
}
