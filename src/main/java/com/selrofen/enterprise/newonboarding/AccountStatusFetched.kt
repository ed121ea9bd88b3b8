/*
 * Fetched account status holding the email, user state, company id and invited flag, plus a
 * guest-signup option that defaults to false.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

class AccountStatusFetched(
    val email: String,
    val userState: UserState,
    val companyId: String,
    val isUserInvited: Boolean,
    val showGuestSignup: Boolean = false
) : OnboardingAccountStatus()
