/*
 * Receives connection status changes and parsed incoming messages from a Switchboard.
 */
package com.selrofen.switchboard

import com.selrofen.proto.SwitchboardProto

interface SwitchboardDelegate {
    fun onConnectionStatusChanged(switchboard: Switchboard, connectionStatus: ConnectionStatus)
    fun onReceiveMessage(switchboard: Switchboard, message: SwitchboardProto.SwitchboardMessage)
}
