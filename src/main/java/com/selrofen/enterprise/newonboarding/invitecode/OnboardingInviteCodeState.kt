/*
 * Immutable screen state for the invite-code fragment; the defaults mean idle, with no error.
 */
package com.selrofen.enterprise.newonboarding.invitecode

data class OnboardingInviteCodeState(
    val email: String = "",
    val key: String = "",
    val keyError: String? = null,
    val showErrorAsDialog: Boolean = false,
    val isServerError: Boolean = false,
    val loading: Boolean = false
)
