/*
 * Dashboard navigation event with no fields; equals isn't overridden, so separate instances
 * compare unequal.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToDashboard(): NewOnboardingNavigationEvent()
