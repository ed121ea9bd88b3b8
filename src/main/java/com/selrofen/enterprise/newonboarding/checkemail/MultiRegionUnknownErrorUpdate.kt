/*
 * Stops loading and sets the error text to the generic unknown API error string resolved from the
 * given App.
 */
package com.selrofen.enterprise.newonboarding.checkemail

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R

internal class MultiRegionUnknownErrorUpdate(private val context: App) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            loading = false,
            checkEmailError = context.getString(R.string.api_error_unknown)
        )
}
