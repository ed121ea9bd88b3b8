/*
 * Builds a reducer that maps a login result to a done status: the first argument is true,
 * passwordChanged is copied, and the error text comes from getLoginResultError.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.registration.LoginResult

internal fun NewOnboardingViewModel.registerLoginResultState(loginResult: LoginResult): NewOnboardingState.() -> NewOnboardingState =
    {
        this.copy(
            registerUserStatus = RegisterUserDone(
                true,
                loginResult.passwordChanged,
                getLoginResultError(loginResult)
            )
        )
    }
