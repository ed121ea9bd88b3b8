/*
 * Builds a state reducer that replaces the registration status with the given done status.
 */
package com.selrofen.enterprise.newonboarding

internal fun NewOnboardingViewModel.registerLegacyDoneState(newStatus: RegisterUserDone): NewOnboardingState.() -> NewOnboardingState =
    { this.copy(registerUserStatus = newStatus) }
