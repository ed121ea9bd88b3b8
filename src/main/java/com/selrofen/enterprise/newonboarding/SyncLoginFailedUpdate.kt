/*
 * Stateless reducer that sets syncStatus to a SyncDone with all default arguments.
 */
package com.selrofen.enterprise.newonboarding

internal object SyncLoginFailedUpdate : (NewOnboardingState) -> NewOnboardingState {
    override fun invoke(it: NewOnboardingState): NewOnboardingState {
        return it.copy(syncStatus = SyncDone())
    }
}
