/*
 * Onboarding action to check the account status of an email, with an SSO-flow flag.
 */
package com.selrofen.enterprise.newonboarding

class ActionCheckAccountStatus(val email: String, val isSSOFlow: Boolean) : NewOnboardingActionEvent()
