/*
 * Marks reset-key recovery as done with resetAccount set and the given error, leaving other state
 * fields untouched.
 */
package com.selrofen.enterprise.newonboarding

class RecoverWithResetKeyErrorRetryUpdate(
    private val error: String
) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) = it.copy(recoveryStatus = RecoveryDone(resetAccount = true, errorMessage = error))
}
