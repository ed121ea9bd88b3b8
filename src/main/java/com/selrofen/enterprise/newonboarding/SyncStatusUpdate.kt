/*
 * Reducer that copies the state, replacing only syncStatus with the given SyncDone.
 */
package com.selrofen.enterprise.newonboarding

internal class SyncStatusUpdate(private val newStatus: SyncDone) : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(syncStatus = newStatus)
    }
}
