/*
 * SSO-email navigation event; email is optional and defaults to empty.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToSSOEmail(val email: String = "") : NewOnboardingNavigationEvent()
