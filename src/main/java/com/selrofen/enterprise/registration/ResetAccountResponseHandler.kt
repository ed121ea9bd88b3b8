/*
 * Sends the account reset's RegistrationResult to its own activity handler instead of
 * handleRegisterResponse, even though the result type is the same.
 */
package com.selrofen.enterprise.registration

import com.selrofen.registration.RegistrationResult

internal class ResetAccountResponseHandler(private val activity: RegistrationActivity) :
    (RegistrationResult) -> Unit {
    override fun invoke(result: RegistrationResult) {
        activity.handleResetAccountResponse(result)
    }
}
