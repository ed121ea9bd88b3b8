/*
 * Stops loading and sets the error text to the multi-region server error string from the given
 * App, leaving the dialog and reset flags untouched.
 */
package com.selrofen.enterprise.newonboarding.checkemail

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R

internal class MultiRegionServerErrorUpdate(private val context: App) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            loading = false,
            checkEmailError = context.getString(R.string.multi_region_server_error)
        )
}
