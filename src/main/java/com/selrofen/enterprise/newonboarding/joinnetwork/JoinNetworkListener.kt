/*
 * Receives the tapped row's choice: join the given network id, or decline.
 */
package com.selrofen.enterprise.newonboarding.joinnetwork

interface JoinNetworkListener {
    fun joinNetwork(selectedNetworkID: String)
    fun refuseNetworks()
}
