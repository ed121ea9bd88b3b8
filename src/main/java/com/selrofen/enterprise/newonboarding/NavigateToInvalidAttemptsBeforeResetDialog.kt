/*
 * Reset-warning dialog event; its field is named remainingAttempts, unlike the lockout event's
 * attemptsRemaining.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToInvalidAttemptsBeforeResetDialog(val remainingAttempts: Int) : NewOnboardingNavigationEvent()
