/*
 * Reducer that records a failed master-key recovery as done, with no account reset and the given
 * text as its error message.
 */
package com.selrofen.enterprise.newonboarding

internal class RecoverWithMasterKeyFailedState(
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
