/*
 * Fieldless heartbeat request; any session data comes from SelrofenSessionRequest.
 */
package com.selrofen.networking.model

class HeartbeatRequest : SelrofenSessionRequest()
