/*
 * Returns a reducer that sets the sync status to a new SyncRegisteringDevice.
 */
package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.syncLoginRegisteringDeviceState: NewOnboardingState.() -> NewOnboardingState
    get() {
        return { this.copy(syncStatus = SyncRegisteringDevice()) }
    }
