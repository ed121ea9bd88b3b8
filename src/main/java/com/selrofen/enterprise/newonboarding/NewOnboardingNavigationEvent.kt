/*
 * Sealed branch of NewOnboardingEvent that every Navigate event class in this package extends.
 */
package com.selrofen.enterprise.newonboarding

sealed class NewOnboardingNavigationEvent : NewOnboardingEvent()
