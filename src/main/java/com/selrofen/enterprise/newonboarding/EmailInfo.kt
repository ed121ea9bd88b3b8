/*
 * Info for the email flow. The defaults describe an unregistered user with empty strings, and
 * userState is what the base view model reads to classify the user.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState
import com.selrofen.registration.model.PasswordRequirements

data class EmailInfo(
    val email: String = "",
    val userState: UserState = UserState.NOT_REGISTERED,
    val transactionId: String = "",
    val rootKeys: ByteArray? = null,
    val isCreatingNetwork: Boolean = false,
    val inviteCode: String = "",
    val phoneNumber: String = "",
    val passwordRequirements: PasswordRequirements? = null
) : Info()
