/*
 * Returns a reducer that resets the registration status to a done status built with no arguments.
 */
package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.registerLoginEmptyDoneState: NewOnboardingState.() -> NewOnboardingState
    get() {
        return { this.copy(registerUserStatus = RegisterUserDone()) }
    }
