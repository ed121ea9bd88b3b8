/*
 * Describes an active call: its group and event IDs, host addresses and port, call key and
 * certificates, and flags for how it was entered. The secondary constructor builds one from a
 * pending call.
 */
package com.selrofen.calling

import com.lanbetro.selrofen.SelrofenConvo

data class ActiveCallInfo(
    val vGroupID: String,
    val hostVGroupId: String?,
    val eventID: String,
    val startedCall: Boolean,
    val joinedCall: Boolean,
    val domain: String?,
    val isFederated: Boolean,
    val hostAddress: String,
    val hostV6Address: String,
    val tcpPort: Int?,
    val callKey: ByteArray,
    val certs: List<String>,
    val messageID: String,
    val isInvite: Boolean,
    val callTimedOut: Boolean = false,
    val addedUsers: ArrayList<String> = arrayListOf(),
    val roomType: SelrofenConvo.RoomType = SelrofenConvo.getRoomTypeForVGroupID(hostVGroupId ?: vGroupID),
) {
    /**
     * Marks the call as joined and not started, leaves addedUsers empty and lets roomType fall to
     * its default.
     */
    constructor(pendingCallInfo: PendingCallInfo) : this(
        vGroupID = pendingCallInfo.vGroupID,
        hostVGroupId = pendingCallInfo.hostVGroupId,
        eventID = pendingCallInfo.eventID,
        startedCall = false,
        joinedCall = true,
        domain = pendingCallInfo.domain,
        isFederated = pendingCallInfo.isFederated,
        hostAddress = pendingCallInfo.hostAddress,
        hostV6Address = pendingCallInfo.hostV6Address,
        tcpPort = pendingCallInfo.tcpPort,
        callKey = pendingCallInfo.callKey,
        certs = pendingCallInfo.certs,
        messageID = pendingCallInfo.messageID,
        isInvite = pendingCallInfo.isInvite,
        callTimedOut = false,
    )
}
