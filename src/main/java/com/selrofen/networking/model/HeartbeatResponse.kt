/*
 * Fieldless heartbeat reply; its parent is constructed without any apiCode argument.
 */
package com.selrofen.networking.model

class HeartbeatResponse : SelrofenResponse()
