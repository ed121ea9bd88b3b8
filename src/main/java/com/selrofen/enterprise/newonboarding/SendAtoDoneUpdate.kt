/*
 * Marks the ATO send as done; a null errorMessage goes straight to ATOSendDone.
 */
package com.selrofen.enterprise.newonboarding

class SendAtoDoneUpdate(
    private val errorMessage: String?
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) =
        it.copy(atoSendStatus = ATOSendDone(errorMessage))
}
