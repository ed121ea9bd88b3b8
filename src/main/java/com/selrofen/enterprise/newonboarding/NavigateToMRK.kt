/*
 * Navigation event carrying a code string and an isGuest flag.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToMRK(val code: String, val isGuest: Boolean) : NewOnboardingNavigationEvent()
