/*
 * Onboarding action to authenticate an SSO user by email, company and user state.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

class ActionAuthenticateSSOUser(val email: String, val companyId: String, val userState: UserState) :
    NewOnboardingActionEvent()
