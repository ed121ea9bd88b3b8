/*
 * Session request naming one vgroup by ID, sent under the JSON key vgroupId.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetRoomStateRequest(
    @Expose
    @SerializedName("vgroupId")
    val vGroupID: String

): SelrofenSessionRequest()
