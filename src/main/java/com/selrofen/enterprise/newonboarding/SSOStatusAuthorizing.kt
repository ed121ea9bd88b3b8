/*
 * SSO status holding the email, company id, user state and a signup-mode flag.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

class SSOStatusAuthorizing(val email: String,
                           val companyId: String,
                           val userState: UserState,
                           val signupMode: Boolean) : OnboardingSSOStatus()
