/*
 * Records a failed account check with the generic api_error_unknown text, which is looked up
 * through the App context when the update is applied.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R

internal class CheckAccountStatusUnknownErrorUpdate(
    private val email: String,
    private val context: App
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        accountStatus = AccountStatusFailed(
            email = email,
            errorMessage = context.getString(R.string.api_error_unknown)
        )
    )
}
