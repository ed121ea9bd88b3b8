/*
 * Replaces the transaction id list with the given one, discarding earlier ids; loading and error
 * fields stay unchanged.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal class RegularEmailVerifiedUpdate(private val transactions: ArrayList<String>) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState =
        currentState.copy(transactionIds = transactions)
}
