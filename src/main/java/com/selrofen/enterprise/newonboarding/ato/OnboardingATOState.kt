/*
 * Holds form input, error text and progress flags for an onboarding screen as one immutable value;
 * every field has a default, so a no-argument instance starts empty, error-free and idle.
 */
package com.selrofen.enterprise.newonboarding.ato

data class OnboardingATOState (
    val email: String = "",
    val password: String = "",
    val key: String = "",
    val keyError: String? = null,
    val networkError: String? = null,
    val registrationTimedOut: Boolean = false,
    val showRegisteredOtherNetworkDialog: Boolean = false,
    val isEmailMode: Boolean = false,
    val loading: Boolean = false,
    val resendingCode: Boolean = false,
    val switchingMode: Boolean = false,
    val sentInitialCode: Boolean = false
)
