/*
 * Puts the check-email screen into loading, drops any pending invite code check and sends later
 * errors to a dialog.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal object EverythingAttachedUpdate : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            loading = true,
            checkInviteCode = null,
            showErrorAsDialog = true
        )
}
