/*
 * Puts legacy registration into a loading status, replacing any earlier done status.
 */
package com.selrofen.enterprise.newonboarding

object RegisterLegacyLoadingUpdate : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState) =
        it.copy(
            registerUserStatus = RegisterUserLoading()
        )
}
