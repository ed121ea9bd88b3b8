/*
 * Builds a reducer that stores the given error status as the registration status and keeps every
 * other field.
 */
package com.selrofen.enterprise.newonboarding

internal fun NewOnboardingViewModel.registerLegacyErrorState(newStatus: RegisterUserDone): NewOnboardingState.() -> NewOnboardingState =
    { this.copy(registerUserStatus = newStatus) }
