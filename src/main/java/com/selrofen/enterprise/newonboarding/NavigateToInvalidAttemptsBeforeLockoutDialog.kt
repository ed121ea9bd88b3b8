/*
 * Lockout-warning dialog event holding the attemptsRemaining count exactly as the sender supplies
 * it.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToInvalidAttemptsBeforeLockoutDialog(val attemptsRemaining: Int) : NewOnboardingNavigationEvent()
