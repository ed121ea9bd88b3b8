package com.selrofen.enterprise.chat.rooms

import com.lanbetro.interfaces.SelrofenMessageInterface

/**
 * One row of the room history: a room control message (room created, members or settings
 * changed, member left).
 */
data class RoomHistoryControlModel(val controlMessage: SelrofenMessageInterface)

/**
 * Wraps each control message as a room history row, keeping the order given.
 */
fun List<SelrofenMessageInterface>.toRoomHistoryControlModels(): List<RoomHistoryControlModel> =
    map { RoomHistoryControlModel(it) }
