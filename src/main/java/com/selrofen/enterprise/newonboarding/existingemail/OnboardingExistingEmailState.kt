/*
 * Immutable UI state for the existing-email step. errorMessage must be non-null whenever
 * registrationTimedOut or showRegisteredOtherNetworkDialog is true.
 */
package com.selrofen.enterprise.newonboarding.existingemail

data class OnboardingExistingEmailState(
    val email: String = "",
    val password: String = "",
    val passwordError: String? = null,
    val loading: Boolean = false,
    val registrationTimedOut: Boolean = false,
    val showRegisteredOtherNetworkDialog: Boolean = false,
    val errorMessage: String? = null,
)
