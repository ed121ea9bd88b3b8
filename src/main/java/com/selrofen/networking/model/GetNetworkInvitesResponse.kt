/*
 * BSON-mapped response whose invites list is read through BsonArray, defaulting to empty.
 */
package com.selrofen.networking.model

import com.selrofen.networking.annotation.BsonArray

data class GetNetworkInvitesResponse(
    @BsonArray
    val invites: List<NetworkInvite> = emptyList()
) : SelrofenBSONResponse()
