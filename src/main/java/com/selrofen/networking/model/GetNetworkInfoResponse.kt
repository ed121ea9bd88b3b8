/*
 * BSON-mapped network info in which each field binds by its BsonValue name, so network_version
 * fills lastModified and image fills networkImage.
 */
package com.selrofen.networking.model

import com.selrofen.networking.annotation.BsonValue

data class GetNetworkInfoResponse(
    @BsonValue(name = "network")
    val networkID: String = "",
    @BsonValue(name = "name")
    val networkName: String = "",
    @BsonValue(name = "network_version")
    val lastModified: Long = -1,
    @BsonValue(name = "image")
    val networkImage: ByteArray? = null
) : SelrofenBSONResponse()
