/*
 * Singleton reducer that sets the recovery status to processing, replacing whatever recovery
 * status was there before.
 */
package com.selrofen.enterprise.newonboarding

internal object RecoverWithMasterKeyProcessingState : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(oldState: NewOnboardingState): NewOnboardingState {
        return oldState.copy(
            recoveryStatus = RecoveryProcessing()
        )
    }
}
