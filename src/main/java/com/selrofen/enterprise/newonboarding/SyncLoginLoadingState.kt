/*
 * Returns a reducer that sets the sync status to a new SyncLoading.
 */
package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.syncLoginLoadingState: NewOnboardingState.() -> NewOnboardingState
    get() {
        return { this.copy(syncStatus = SyncLoading()) }
    }
