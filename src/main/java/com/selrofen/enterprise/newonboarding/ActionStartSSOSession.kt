/*
 * Action to start an SSO session with an email, a company id and a user state.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

class ActionStartSSOSession(
    val email: String,
    val companyId: String,
    val userState: UserState
) : NewOnboardingActionEvent()
