/*
 * Holds the guest-user-info onboarding screen's UI state, currently only a loading flag.
 */
package com.selrofen.enterprise.newonboarding.guestuserinfo

data class OnboardingGuestUserInfoState(
    val loading: Boolean = false
)
