/*
 * Builds a fresh check-email state from the constructor arguments and ignores the incoming state,
 * so any earlier error, flag or id list is dropped.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal class InitialStateUpdate(private val mode: MODE, private val emailArg: String, private val inviteCode: String, private val companyId: String, private val transactionId: String) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    /**
     * Loading starts true only for a non-empty invite code, and an empty transaction id gives an
     * empty list rather than a list holding "".
     */
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState = OnboardingCheckEmailState(
        mode = mode,
        checkedEmail = emailArg,
        loading = inviteCode.isNotEmpty(),
        checkInviteCode = inviteCode,
        companyId = companyId,
        transactionIds = if (transactionId.isNotEmpty()) listOf(transactionId) else listOf()
    )
}
