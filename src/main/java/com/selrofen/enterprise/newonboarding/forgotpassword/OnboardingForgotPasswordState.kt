/*
 * Immutable screen state with the email, an optional error and a loading flag.
 */
package com.selrofen.enterprise.newonboarding.forgotpassword

data class OnboardingForgotPasswordState(
    val email: String = "",
    val emailError: String? = null,
    val loading: Boolean = false,
)
