/*
 * Clears the previous error and reset flag, turns loading on, drops the invite code and sets
 * errors to show as a dialog.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal object ResendEmailClickedUpdate : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            checkEmailError = null,
            resetRegistrationOnError = false,
            loading = true,
            checkInviteCode = null,
            showErrorAsDialog = true
        )
}
