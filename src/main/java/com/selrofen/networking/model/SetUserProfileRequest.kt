/*
 * Profile update request: Gson maps the exposed fields to hash, phone_number and country_code,
 * while imageFile goes to the parent as binaryData.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SetUserProfileRequest(
    @SerializedName("hash")
    @Expose
    val imageHash: String?,
    val imageFile: ByteArray?,
    @SerializedName("phone_number")
    @Expose
    val phoneNumber: String? = null,
    @SerializedName("country_code")
    @Expose
    val countryCode: String? = null
) : SelrofenSessionRequest(binaryData = imageFile)
