/*
 * Gives the same result as RecoverWithResetKeyErrorRetryUpdate: RecoveryDone with resetAccount
 * true and the error.
 */
package com.selrofen.enterprise.newonboarding

class RecoverWithResetKeyErrorUpdate(
    private val error: String
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) = it.copy(recoveryStatus = RecoveryDone(resetAccount = true, errorMessage = error))
}
