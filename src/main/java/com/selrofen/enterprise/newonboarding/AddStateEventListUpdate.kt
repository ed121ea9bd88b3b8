/*
 * Replaces the state's activity events with the given list; every other state field is copied
 * unchanged.
 */
package com.selrofen.enterprise.newonboarding

internal class AddStateEventListUpdate(
    private val eventList: List<NewOnboardingEvent>
) : (NewOnboardingState) -> NewOnboardingState {

    override fun invoke(state: NewOnboardingState) =
        state.copy(activityEvents = eventList)
}
