/*
 * Stops loading and sets the error text to the invalid SSO region code string, read through the
 * view model's application; the dialog and reset flags keep their current values.
 */
package com.selrofen.enterprise.newonboarding.checkemail

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R

internal class InvalidSSORegionCodeErrorUpdate(private val viewModel: OnboardingCheckEmailViewModel) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            loading = false,
            checkEmailError = viewModel.getApplication<App>().getString(R.string.multi_region_invalid_sso_region_code)
        )
}
