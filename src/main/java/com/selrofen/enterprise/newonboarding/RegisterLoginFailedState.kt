/*
 * Reducer for a failed login: a done status with both flags false and the given message.
 */
package com.selrofen.enterprise.newonboarding

internal fun NewOnboardingViewModel.registerLoginFailedState(errorMessage: String): NewOnboardingState.() -> NewOnboardingState =
    { this.copy(registerUserStatus = RegisterUserDone(false, false, errorMessage)) }
