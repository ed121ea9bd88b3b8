/*
 * Puts a newly issued transaction id at the front of the list, caps the list length, stops loading
 * and turns off dialog display of errors.
 */
package com.selrofen.enterprise.newonboarding.checkemail

internal class SSOResendSuccessUpdate(private val newTransactionId: String) : (OnboardingCheckEmailState) -> OnboardingCheckEmailState {
    override fun invoke(currentState: OnboardingCheckEmailState): OnboardingCheckEmailState {
        val newList = mutableListOf<String>()
        newList.add(newTransactionId)

        // Keep at most 20 transaction ids, newest first
        if (currentState.transactionIds.size >= 20) {
            // subList(0, 19) keeps the 19 newest old ids, so with 25 held the result is the new id
            // plus old ids 0 to 18, exactly 20.
            newList.addAll(currentState.transactionIds.subList(0, 19))
        } else {
            newList.addAll(currentState.transactionIds)
        }
        return currentState.copy(
            loading = false,
            transactionIds = newList,
            showErrorAsDialog = false
        )
    }
}
