/*
 * Navigation event carrying a single site string, stored as given.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToSite(val site: String) : NewOnboardingNavigationEvent()
