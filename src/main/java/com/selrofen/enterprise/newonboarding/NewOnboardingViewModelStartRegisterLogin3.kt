package com.selrofen.enterprise.newonboarding

/**
 * The first two flags are false on failure; only the message is kept.
 */
internal fun NewOnboardingViewModel.startRegisterLogin3(errorMessage: String): NewOnboardingState.() -> NewOnboardingState =
    { this.copy(registerUserStatus = RegisterUserDone(false, false, errorMessage)) }
