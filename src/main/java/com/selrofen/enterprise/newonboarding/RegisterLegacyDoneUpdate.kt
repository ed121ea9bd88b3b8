/*
 * Records a finished legacy registration from a LoginResult, keeping the rest of the state.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.registration.LoginResult

class RegisterLegacyDoneUpdate(
    private val loginResult: LoginResult,
    private val viewModel: NewOnboardingViewModel
) : (NewOnboardingState) -> NewOnboardingState {
    /**
     * The error text is computed by viewModel.getLoginResultError when the update is applied, not
     * when it is created.
     */
    override fun invoke(it: NewOnboardingState) = it.copy(
        registerUserStatus = RegisterUserDone(
            passwordChange = loginResult.passwordChanged,
            errorMessage = viewModel.getLoginResultError(loginResult)
        )
    )
}
