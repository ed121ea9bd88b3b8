/*
 * Response wrapping an optional RoomState and an apiCode.
 */
package com.selrofen.networking.model

/**
 * Unlike the other response fields, roomState carries no Gson annotations.
 */
class GetRoomStateResponse(
    val roomState: RoomState? = null,
    apiCode: Int = 0
): SelrofenResponse(apiCode)
