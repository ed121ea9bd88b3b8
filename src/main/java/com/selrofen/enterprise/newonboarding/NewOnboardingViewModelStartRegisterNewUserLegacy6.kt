package com.selrofen.enterprise.newonboarding

/**
 * Stores the given final status without changing any other state.
 */
internal fun NewOnboardingViewModel.startRegisterNewUserLegacy6(newStatus: RegisterUserDone): NewOnboardingState.() -> NewOnboardingState =
    { this.copy(registerUserStatus = newStatus) }
