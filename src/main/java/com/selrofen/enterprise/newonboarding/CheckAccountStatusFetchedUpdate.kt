/*
 * Stores a successful account check, copying the user state, company id and invite flag from the
 * server response.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.CheckAccountResponse

internal class CheckAccountStatusFetchedUpdate(
    private val email: String,
    private val response: CheckAccountResponse
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        accountStatus = AccountStatusFetched(
            email = email,
            userState = response.userState,
            companyId = response.companyID ?: "",
            isUserInvited = response.isUserInvited
        )
    )
}
