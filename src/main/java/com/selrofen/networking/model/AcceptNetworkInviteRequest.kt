package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * An outgoing request to accept an invite
 * @param networkID The ID of the network being joined
 * @param rejectedNetworkIDs Optional IDs of any invitations the user is rejecting.
 */
data class AcceptNetworkInviteRequest(
    @Expose
    @SerializedName("network")
    val networkID: String,

    @Expose
    @SerializedName("refusals")
    val rejectedNetworkIDs: List<String>? = null
) : SelrofenSessionRequest()
