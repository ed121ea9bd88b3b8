/*
 * Failed account status for an email, with a message and dialog and server-error flags.
 */
package com.selrofen.enterprise.newonboarding

class AccountStatusFailed(
    val email: String,
    val errorMessage: String,
    val showErrorAsDialog: Boolean = false,
    val isServerError: Boolean = false
) : OnboardingAccountStatus()
