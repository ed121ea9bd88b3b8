/*
 * Onboarding action for SSO signup authentication for a company, with a login flag.
 */
package com.selrofen.enterprise.newonboarding

class ActionAuthenticateSSOSignup(val companyId: String, val showLogin: Boolean) : NewOnboardingActionEvent()
