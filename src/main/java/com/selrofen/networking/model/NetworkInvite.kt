package com.selrofen.networking.model

import com.selrofen.networking.annotation.BsonValue

/**
 * NetworkInvite Response
 *
 * This entity is the network's invite parameters.
 */
data class NetworkInvite(
    /**
     * ID of network
     */
    @BsonValue(name = "network")
    val networkID: String = "",

    /**
     * The name of network
     */
    @BsonValue(name = "name")
    val networkName: String = "",

    /**
     * The last modified time of this network invite
     */
    @BsonValue(name = "modified")
    val lastModified: Long = -1,

    /**
     * The ByteArray network image
     */
    @BsonValue(name = "image")
    val networkImage: ByteArray? = null,

    /**
     * The admin first name of network
     */
    @BsonValue(name = "admin_first_name")
    val adminFirstName: String = "",

    /**
     * The admin last name of network
     */
    @BsonValue(name = "admin_last_name")
    val adminLastName: String = "",

    /**
     * The admin email of network
     */
    @BsonValue(name = "admin_email")
    val adminEmail: String = "",
) : SelrofenBSONResponse()
