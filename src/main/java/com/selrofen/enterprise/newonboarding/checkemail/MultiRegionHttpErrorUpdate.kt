/*
 * Stores an HTTP failure message, stops loading and flags registration for reset; any status
 * except 404 counts as a server error, so a 404 gives isServerError false.
 */
package com.selrofen.enterprise.newonboarding.checkemail

import com.selrofen.networking.SelrofenHttpException

internal class MultiRegionHttpErrorUpdate(private val error: String, private val selrofenException: SelrofenHttpException) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            loading = false,
            checkEmailError = error,
            resetRegistrationOnError = true,
            isServerError = selrofenException.httpCode != 404,
        )
}
