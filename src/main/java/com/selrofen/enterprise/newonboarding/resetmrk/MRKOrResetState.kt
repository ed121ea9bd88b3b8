/*
 * Immutable state for the MRK-or-reset screen; each dialog flag makes the fragment open that
 * dialog.
 */
package com.selrofen.enterprise.newonboarding.resetmrk

data class MRKOrResetState(
    val email: String = "",
    val resetting: Boolean = false,
    val showResetAccountDialog: Boolean = false,
    val showPasswordChangeDialog: Boolean = false,
    val error: String? = null
)
