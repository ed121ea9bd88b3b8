/*
 * Marks legacy registration as done, passing neither a password-change flag nor an error.
 */
package com.selrofen.enterprise.newonboarding

object RegisterLegacyEmptyDoneUpdate : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) = it.copy(registerUserStatus = RegisterUserDone())
}
