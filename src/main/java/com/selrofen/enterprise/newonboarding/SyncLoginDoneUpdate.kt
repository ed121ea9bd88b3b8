/*
 * Reducer that sets syncStatus to a SyncDone built from the login result's passwordChanged flag
 * and the view model's error text for that result. It keeps the other state fields.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.registration.LoginResult

internal class SyncLoginDoneUpdate(private val loginResult: LoginResult, private val viewModel: NewOnboardingViewModel) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(
            syncStatus = SyncDone(
                loginResult.passwordChanged, viewModel.getLoginResultError(loginResult)
            )
        )
    }
}
