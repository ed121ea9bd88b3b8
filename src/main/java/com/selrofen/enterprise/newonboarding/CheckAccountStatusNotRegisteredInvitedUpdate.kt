/*
 * Records an account check for an invited address that is not registered, built from the email
 * alone with an empty company id and isUserInvited set to true.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

internal class CheckAccountStatusNotRegisteredInvitedUpdate(
    private val email: String
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        accountStatus = AccountStatusFetched(
            email = email,
            userState = UserState.NOT_REGISTERED,
            companyId = "",
            isUserInvited = true
        )
    )
}
