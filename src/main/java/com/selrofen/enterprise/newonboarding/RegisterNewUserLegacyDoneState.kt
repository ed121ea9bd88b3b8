/*
 * Builds a reducer that replaces the registration status with the given done status.
 */
package com.selrofen.enterprise.newonboarding

internal fun NewOnboardingViewModel.registerNewUserLegacyDoneState(newStatus: RegisterUserDone): NewOnboardingState.() -> NewOnboardingState =
    { this.copy(registerUserStatus = newStatus) }
