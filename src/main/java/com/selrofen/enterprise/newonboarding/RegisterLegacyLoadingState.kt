/*
 * Returns a reducer that sets the registration status to a new RegisterUserLoading and keeps the
 * other fields.
 */
package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.registerLegacyLoadingState: NewOnboardingState.() -> NewOnboardingState
    get() {
        return { this.copy(registerUserStatus = RegisterUserLoading()) }
    }
