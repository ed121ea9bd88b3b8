/*
 * Screen state: current email, optional error message, and loading flag.
 */
package com.selrofen.enterprise.newonboarding.ssoemail

data class OnboardingSSOEmailState (
    val email: String = "",
    val emailError: String? = null,
    val loading: Boolean = false
)
