/*
 * Immutable snapshot the fragment renders; a null availableNetworks leaves the adapter untouched,
 * and the defaults describe an idle screen with no error.
 */
package com.selrofen.enterprise.newonboarding.joinnetwork

data class OnboardingJoinNetworkState(
        val email: String = "",
        val errorMessage: String? = null,
        val loading: Boolean = false,
        val availableNetworks: List<Network>? = null,
        val currentNetworkID: String? = null,
        val currentNetwork: String? = null,
        val finish: Boolean = false,
        val showDashboard: Boolean = false)
