/*
 * Sets the email check to loading; it is a singleton because it takes no input.
 */
package com.selrofen.enterprise.newonboarding

internal object CheckEmailStatusLoadingUpdate : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) = state.copy(
        checkEmailStatus = CheckEmailStatusLoading()
    )
}
