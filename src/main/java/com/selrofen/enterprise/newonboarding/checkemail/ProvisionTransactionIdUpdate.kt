/*
 * Replaces the whole transaction id list with the single id from a provision response; a null
 * transaction_id throws NullPointerException at the !! assertion.
 */
package com.selrofen.enterprise.newonboarding.checkemail

import com.selrofen.registration.model.ProvisionUserResponse

internal class ProvisionTransactionIdUpdate(
    private val response: ProvisionUserResponse
) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {

    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(
            transactionIds = listOf(response.transaction_id!!)
        )
}
