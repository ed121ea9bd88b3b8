/*
 * Event for the max-password-attempts dialog; it has no fields and carries no counts.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToMaxPasswordAttemptsReachedDialog : NewOnboardingNavigationEvent()
