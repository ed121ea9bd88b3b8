/*
 * Holds everything needed to join a call that has been announced but not yet joined.
 */
package com.selrofen.calling

import com.lanbetro.selrofen.SelrofenConvo

/**
 * roomType defaults to a value computed from hostVGroupId, falling back to vGroupID when the host
 * id is null.
 */
data class PendingCallInfo(
    val vGroupID: String,
    val hostVGroupId: String?,
    val eventID: String,
    val initiator: String,
    val domain: String?,
    val isFederated: Boolean,
    val hostAddress: String,
    val hostV6Address: String,
    val tcpPort: Int?,
    val callKey: ByteArray,
    val certs: List<String>,
    val callVersion: Int,
    val messageID: String,
    val isInvite: Boolean,
    val roomType: SelrofenConvo.RoomType =
        SelrofenConvo.getRoomTypeForVGroupID(hostVGroupId ?: vGroupID)
)
