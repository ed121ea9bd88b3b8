/*
 * One event type carrying either a connection status change or a switchboard protobuf message.
 */
package com.selrofen.networking.switchboard

import com.selrofen.proto.SwitchboardProto

open class SwitchboardEvent {
    data class Connection(val connectionStatus: ConnectionStatus) : SwitchboardEvent()
    data class Message(val message: SwitchboardProto.SwitchboardMessage) : SwitchboardEvent()
}
