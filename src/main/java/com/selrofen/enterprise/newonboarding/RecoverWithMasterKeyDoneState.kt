/*
 * Singleton reducer that marks master-key recovery as done with no account reset and no message,
 * copying the other fields.
 */
package com.selrofen.enterprise.newonboarding

internal object RecoverWithMasterKeyDoneState : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(oldState: NewOnboardingState): NewOnboardingState {
        return oldState.copy(
            recoveryStatus = RecoveryDone(
                resetAccount = false
            )
        )
    }
}
