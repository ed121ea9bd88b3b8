/*
 * Bundles a login outcome into one immutable value: a success flag, the details, independent
 * condition flags, optional migration data, an error message and an API code.
 */
package com.selrofen.registration

import com.lanbetro.selrofen.SelrofenAPICode
import com.selrofen.registration.model.SSOMigrationData

data class LoginResult @JvmOverloads constructor(
    val success: Boolean,
    val details: LoginDetails,
    val invalidPassword: Boolean = false,
    val passwordChanged: Boolean = false,
    val needsIDConnect: Boolean = false,
    val needsReset: Boolean = false,
    val woaForceEnabled: Boolean = false,
    val woaDisabled: Boolean = false,
    val woaUpdated: Boolean = false,
    val woaUnsupported: Boolean = false,
    val networkError: Boolean = false,
    val invalidFallbackKey: Boolean = false,
    val ssoMigrationData: SSOMigrationData? = null,
    val errorMessage: String = "",
    val apiCode: SelrofenAPICode = SelrofenAPICode(0),
    val isNetworkInvitePending: Boolean = false
)
