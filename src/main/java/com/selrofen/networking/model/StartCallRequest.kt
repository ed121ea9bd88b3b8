/*
 * Start-call request naming participant identifiers and an optional group, sent under participants
 * and groupId.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class StartCallRequest(
    @SerializedName("participants")
    @Expose
    val participants: List<String>,
    @SerializedName("groupId")
    @Expose
    val vGroupID: String?
) : SelrofenSessionRequest()
