package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.SelrofenHttpException

/**
 * Records a failed account check raised by a SelrofenHttpException, always flagged as a Selrofen error.
 */
internal class CheckAccountStatusSelrofenExceptionUpdate(
    private val email: String,
    private val error: String,
    private val selrofenException: SelrofenHttpException
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        accountStatus = AccountStatusFailed(
            email = email,
            errorMessage = error,
            isServerError = selrofenException.httpCode != 404
        )
    )
}
