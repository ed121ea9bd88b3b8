/*
 * Records an account check for an address that is not registered and not invited, with an empty
 * company id and isUserInvited false.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

internal class CheckAccountStatusNotRegisteredUpdate(
    private val email: String
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        accountStatus = AccountStatusFetched(
            email = email,
            userState = UserState.NOT_REGISTERED,
            companyId = "",
            isUserInvited = false
        )
    )
}
