/*
 * Wraps either a connection status or a protobuf switchboard message in one common event type.
 */
package com.selrofen.switchboard

import com.selrofen.proto.SwitchboardProto

/**
 * Open rather than sealed, so a when over events needs an else branch.
 */
open class SwitchboardEvent {
    data class Connection(val connectionStatus: ConnectionStatus) : SwitchboardEvent()
    data class Message(val message: SwitchboardProto.SwitchboardMessage) : SwitchboardEvent()
}
