/*
 * Request that declines invites to the networks whose IDs are sent under "networks".
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RefuseNetworkInviteRequest(
        @Expose @SerializedName("networks") val networkIDs: List<String>
) : SelrofenSessionRequest()
