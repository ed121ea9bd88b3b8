/*
 * Builds a fresh onboarding state that holds only email login details.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

class InitialEmailStateUpdate(
    private val email: String,
    private val userState: UserState,
    private val inviteCode: String
) : (NewOnboardingState) -> NewOnboardingState {
    /**
     * The incoming state is ignored, so every other field takes its constructor default and
     * earlier statuses are dropped.
     */
    override fun invoke(it: NewOnboardingState) = NewOnboardingState(
        info = EmailInfo(email = email, userState = userState, inviteCode = inviteCode)
    )
}
