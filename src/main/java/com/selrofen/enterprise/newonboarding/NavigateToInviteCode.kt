/*
 * Invite-code navigation event carrying the email the code applies to.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToInviteCode(val email: String) : NewOnboardingNavigationEvent()
