/*
 * Builds a reducer that replaces activityEvents with the given list and keeps all other fields.
 */
package com.selrofen.enterprise.newonboarding

internal fun eventsUpdate(newEvents: List<NewOnboardingEvent>): (NewOnboardingState) -> NewOnboardingState {
    return { it.copy(activityEvents = newEvents) }
}
