/*
 * Welcome navigation event; email defaults to empty and showTerminationDialog to false.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToWelcome(val email: String = "", val showTerminationDialog: Boolean = false) :
    NewOnboardingNavigationEvent()
