/*
 * Moves the ATO send status to sending, leaving other fields unchanged.
 */
package com.selrofen.enterprise.newonboarding

object SendAtoSendingUpdate : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) =
        it.copy(atoSendStatus = ATOSending())
}
