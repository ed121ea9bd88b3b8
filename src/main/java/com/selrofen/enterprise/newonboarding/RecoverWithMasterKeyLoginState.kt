/*
 * Reducer that ends master-key recovery after a login attempt: no account reset, the
 * password-change flag copied from the login result, and the given message attached.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.registration.LoginResult

internal class RecoverWithMasterKeyLoginState(
    private val loginResult: LoginResult,
    private val errorMessage: String
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(oldState: NewOnboardingState): NewOnboardingState {
        return oldState.copy(
            recoveryStatus = RecoveryDone(
                resetAccount = false,
                passwordChange = loginResult.passwordChanged,
                errorMessage = errorMessage
            )
        )
    }
}
