/*
 * Returns a reducer that sets the sync status to a new SyncDeviceBackup.
 */
package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.syncLoginDeviceBackupState: NewOnboardingState.() -> NewOnboardingState
    get() {
        return { this.copy(syncStatus = SyncDeviceBackup()) }
    }
