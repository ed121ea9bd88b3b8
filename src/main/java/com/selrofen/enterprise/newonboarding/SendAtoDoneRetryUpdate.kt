/*
 * Marks the ATO send as done with a non-null error message, keeping other state.
 */
package com.selrofen.enterprise.newonboarding

class SendAtoDoneRetryUpdate(
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) =
        it.copy(atoSendStatus = ATOSendDone(errorMessage))
}
