/*
 * Reducer that finishes master-key recovery with the supplied text as its message and no account
 * reset; other state fields are copied.
 */
package com.selrofen.enterprise.newonboarding

internal class RecoverWithMasterKeyMessageState(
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
