/*
 * Reducer that ends master-key recovery with the given error text and no account reset; the rest
 * of the onboarding state is copied unchanged.
 */
package com.selrofen.enterprise.newonboarding

internal class RecoverWithMasterKeyErrorState(
    private val error: String
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(oldState: NewOnboardingState): NewOnboardingState {
        return oldState.copy(
            recoveryStatus = RecoveryDone(
                resetAccount = false,
                errorMessage = error
            )
        )
    }
}
