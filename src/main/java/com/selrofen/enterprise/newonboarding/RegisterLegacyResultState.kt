/*
 * Builds a reducer that turns a login result into a done status: the first argument is true,
 * passwordChanged is copied across, and the error comes from getLoginResultError.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.registration.LoginResult

internal fun NewOnboardingViewModel.registerLegacyResultState(loginResult: LoginResult): NewOnboardingState.() -> NewOnboardingState =
    {
        this.copy(
            registerUserStatus = RegisterUserDone(
                true,
                loginResult.passwordChanged,
                getLoginResultError(loginResult)
            )
        )
    }
