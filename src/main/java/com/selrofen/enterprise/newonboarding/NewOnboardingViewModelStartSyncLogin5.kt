package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.startSyncLogin5: NewOnboardingState.() -> NewOnboardingState
    get() {
        // Sync step for the account login stage.
        return { this.copy(syncStatus = SyncAccountLogin()) }
    }
