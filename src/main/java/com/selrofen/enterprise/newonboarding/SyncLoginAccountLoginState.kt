/*
 * Returns a reducer that sets the sync status to a new SyncAccountLogin.
 */
package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.syncLoginAccountLoginState: NewOnboardingState.() -> NewOnboardingState
    get() {
        return { this.copy(syncStatus = SyncAccountLogin()) }
    }
