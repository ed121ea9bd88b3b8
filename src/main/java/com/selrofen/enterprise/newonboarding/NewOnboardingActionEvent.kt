/*
 * Sealed branch of NewOnboardingEvent for action events, kept separate from navigation events.
 */
package com.selrofen.enterprise.newonboarding

sealed class NewOnboardingActionEvent : NewOnboardingEvent()
