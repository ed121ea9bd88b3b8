/*
 * Replaces the onboarding state with one whose info is SSOInfo, built from the SSO login fields
 * captured at construction.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

/**
 * Discards the previous state completely. showMRK is stored as showRecoveryKey exactly as passed.
 */
class InitialSsoStateUpdate(
    private val email: String,
    private val userState: UserState,
    private val transactionId: String,
    private val companyId: String,
    private val showMRK: Boolean
) : (NewOnboardingState) -> NewOnboardingState {
    /**
     * The email, companyId and userState set here are what ResendEmailSsoUpdate later reads back
     * when the info is SSOInfo.
     */
    override fun invoke(it: NewOnboardingState) = NewOnboardingState(
        info = SSOInfo(
            email = email,
            userState = userState,
            transactionId = transactionId,
            companyId = companyId,
            showRecoveryKey = showMRK
        )
    )
}
