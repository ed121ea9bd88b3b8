/*
 * Carries one user row's data; the three flags default to false, which binds a row with both
 * buttons hidden.
 */
package com.selrofen.enterprise.status

import com.selrofen.status.UserStatus

data class UserStatusModel(
        val username: String,
        val alias: String,
        val serverIDHash: String,
        val status: UserStatus?,
        val isInactive: Boolean = false,
        val hasSwitchedNetworks: Boolean = false,
        val showMasterControls: Boolean = false
)
