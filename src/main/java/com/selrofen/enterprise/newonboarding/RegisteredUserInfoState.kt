/*
 * Returns a reducer that logs the update and then moves the user info to its registered user state
 * once the registration call has passed.
 */
package com.selrofen.enterprise.newonboarding

import com.selrofen.networking.model.UserState

import timber.log.Timber

internal val NewOnboardingViewModel.registeredUserInfoState: NewOnboardingState.() -> NewOnboardingState
    get() {
        return {
            Timber.d("Updating user info to register since the registration call passed")
            // Reading info into a local lets the when below smart-cast it; SSO and email info each
            // get their own registered state, and any other info is kept unchanged.
            val info = this.info
            this.copy(
                info = when (info) {
                    is SSOInfo -> info.copy(userState = UserState.REGISTERED_SSO)
                    is EmailInfo -> info.copy(userState = UserState.REGISTERED_EMAIL)
                    else -> this.info
                }
            )
        }
    }
