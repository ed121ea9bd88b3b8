/*
 * Guest-user-info navigation event; it has no fields and carries no data.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToGuestUserInfo : NewOnboardingNavigationEvent()
