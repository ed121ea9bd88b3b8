/*
 * Records a failed account check using the app's multi_region_server_error string, which is looked
 * up through the App context when the update runs.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.enterprise.App
import com.selrofen.enterprise.R

internal class CheckAccountStatusMultiRegionUpdate(
    private val email: String,
    private val context: App
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        accountStatus = AccountStatusFailed(
            email = email,
            errorMessage = context.getString(R.string.multi_region_server_error)
        )
    )
}
