/*
 * Holds the immutable state of the create-password screen: field values, per-field errors and
 * dialog and mode flags.
 */
package com.selrofen.enterprise.newonboarding.createpassword

import com.selrofen.registration.model.PasswordRequirements

/**
 * Each field has a default, so a no-argument instance is an empty state; null errors mean none is
 * shown.
 */
data class OnboardingCreatePasswordState(
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val networkError: String? = null,
    val passwordError: String? = null,
    val passwordConfirmError: String? = null,
    val loading: Boolean = false,
    val isForgotPasswordMode: Boolean = false,
    val registrationTimedOut: Boolean = false,
    val isEndIconPressed: Boolean = false,
    val showRegisteredOtherNetworkDialog: Boolean = false,
    val passwordRequirements: PasswordRequirements = PasswordRequirements()
)
