package com.selrofen.enterprise.newonboarding

internal val NewOnboardingViewModel.startRegisterAtoDeviceLegacy6: NewOnboardingState.() -> NewOnboardingState
    get() {
        // Default RegisterUserDone values only; no login result is attached here.
        return { this.copy(registerUserStatus = RegisterUserDone()) }
    }
