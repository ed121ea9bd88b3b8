/*
 * Builds a reducer for a pending network invite: a done status with networkInvitePending and
 * showDashboardFlow set, carrying the current network's ID and name.
 */
package com.selrofen.enterprise.newonboarding

internal fun NewOnboardingViewModel.registerNewUserLegacyInvitePendingState(currentNetworkID: String, currentNetwork: String): NewOnboardingState.() -> NewOnboardingState =
    {
        this.copy(
            registerUserStatus = RegisterUserDone(
                networkInvitePending = true,
                showDashboardFlow = true,
                currentNetworkID = currentNetworkID,
                currentNetwork = currentNetwork
            )
        )
    }
