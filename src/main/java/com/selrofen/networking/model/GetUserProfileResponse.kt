package com.selrofen.networking.model

import com.selrofen.networking.annotation.BsonValue

/**
 * A model class for getting user profile response information.
 */
data class GetUserProfileResponse(
    @BsonValue(name = "first_name")
    val firstName: String = "",
    @BsonValue(name = "middle_name")
    val middleName: String? = "",
    @BsonValue(name = "last_name")
    val lastName: String = "",
    @BsonValue(name = "modified")
    val lastModified: Long = -1,
    @BsonValue(name = "profile_image")
    val profileImageBytes: ByteArray? = null,
    @BsonValue(name = "network_id")
    val networkID: String? = "",
    @BsonValue(name = "is_bot")
    val isBot: Boolean = false,
    @BsonValue(name = "phone_number")
    val phoneNumber: String? = "",
    @BsonValue(name = "country_code")
    val countryCode: String? = ""
) : SelrofenBSONResponse()
