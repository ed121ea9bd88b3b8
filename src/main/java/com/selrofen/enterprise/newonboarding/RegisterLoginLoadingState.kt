/*
 * Returns a reducer that sets the registration status to a new RegisterUserLoading.
 */
package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.registerLoginLoadingState: NewOnboardingState.() -> NewOnboardingState
    get() {
        return { this.copy(registerUserStatus = RegisterUserLoading()) }
    }
