/*
 * Singleton reducer that puts reset-key recovery into processing by replacing the recovery status
 * with a new RecoveryProcessing.
 */
package com.selrofen.enterprise.newonboarding

internal object RecoverWithResetKeyProcessingState : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(oldState: NewOnboardingState): NewOnboardingState {
        return oldState.copy(
            recoveryStatus = RecoveryProcessing()
        )
    }
}
