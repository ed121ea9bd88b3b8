/*
 * Callbacks Switchboard uses to report status changes, parsed incoming messages and accepted
 * writes. Each call passes the Switchboard itself.
 */
package com.selrofen.networking.switchboard

import com.selrofen.proto.SwitchboardProto.SwitchboardMessage

interface SwitchboardDelegate {
    fun onConnectionStatusChanged(switchboard: Switchboard, connectionStatus: ConnectionStatus)

    fun onReceiveMessage(switchboard: Switchboard, message: SwitchboardMessage)

    fun onSendMessage(switchboard: Switchboard, message: SwitchboardMessage)
}
