/*
 * Marks reset-key recovery as done, passing no error and keeping other fields.
 */
package com.selrofen.enterprise.newonboarding

object RecoverWithResetKeySuccessUpdate : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) = it.copy(recoveryStatus = RecoveryDone(resetAccount = true))
}
