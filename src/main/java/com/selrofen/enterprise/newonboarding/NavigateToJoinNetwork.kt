/*
 * Join-network navigation event carrying email, currentNetworkID, currentNetwork and a
 * showDashboardFlow flag.
 */
package com.selrofen.enterprise.newonboarding

class NavigateToJoinNetwork(
    val email: String,
    val currentNetworkID: String,
    val currentNetwork: String,
    val showDashboardFlow: Boolean
) : NewOnboardingNavigationEvent()
