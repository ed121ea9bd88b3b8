/*
 * Holds one screen's state: the email and key entered, an optional error, two busy flags and two
 * dialog flags.
 */
package com.selrofen.enterprise.newonboarding.recovercode

data class OnboardingRecoverCodeState(
    val email: String = "",
    val key: String = "",
    val error: String? = null,
    val loading: Boolean = false,
    val resetting: Boolean = false,
    val showPasswordChangeError: Boolean = false,
    val showResetAccountDialog: Boolean = false
)
