package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.startSyncLogin4: NewOnboardingState.() -> NewOnboardingState
    get() {
        // Sync step for the device backup stage.
        return { this.copy(syncStatus = SyncDeviceBackup()) }
    }
