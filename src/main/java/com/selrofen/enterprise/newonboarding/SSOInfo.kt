/*
 * Carries the values collected during one single sign-on onboarding as an Info subtype. Every
 * property has a default, so SSOInfo() builds an empty instance that can be copied with changes.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

/**
 * As a data class, equals and hashCode compare rootKeys by array reference, not by byte contents.
 */
data class SSOInfo(val email: String = "",
                   val userState: UserState = UserState.NOT_REGISTERED,
                   val transactionId: String = "",
                   val rootKeys: ByteArray? = null,
                   val isMigration: Boolean = false,
                   val companyId: String = "",
                   val accessToken: String = "",
                   val refreshToken: String = "",
                   val idToken: String = "",
                   val recoveryData: String? = null,
                   val showRecoveryKey: Boolean = true,
                   val masterRecoveryKey: String = "",
                   val isGuest: Boolean = false) : Info()
