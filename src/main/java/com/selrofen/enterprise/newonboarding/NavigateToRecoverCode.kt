/*
 * Recover-code navigation event carrying only the user's email string.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToRecoverCode(val email: String) : NewOnboardingNavigationEvent()
