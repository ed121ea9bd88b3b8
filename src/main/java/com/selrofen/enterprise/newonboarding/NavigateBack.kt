/*
 * Back navigation event; popToScreen optionally holds another event and is null by default.
 */
package com.selrofen.enterprise.newonboarding

class NavigateBack(
    val popToScreen: NewOnboardingEvent? = null
) : NewOnboardingNavigationEvent()
