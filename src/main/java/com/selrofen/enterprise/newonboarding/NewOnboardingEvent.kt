/*
 * Sealed root of every onboarding event, so when expressions over it can be exhaustive.
 */
package com.selrofen.enterprise.newonboarding

sealed class NewOnboardingEvent
