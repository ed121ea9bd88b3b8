/*
 * One page of backed-up room stubs, plus a cursor for the next page.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Rooms come from the JSON key data, nextPage defaults to null, and apiCode is passed to
 * SelrofenResponse.
 */
class GetRoomStateBackupResponse(
    @Expose
    @SerializedName("data")
    val rooms: List<RoomStateStub> = emptyList(),

    @Expose
    @SerializedName("nextPage")
    val nextPage: String? = null,
    apiCode: Int = 0
): SelrofenResponse(apiCode)
