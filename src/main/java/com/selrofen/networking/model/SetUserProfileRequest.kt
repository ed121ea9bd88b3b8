package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SetUserProfileRequest(
    @SerializedName("hash")
    @Expose
    val imageHash: String?,
    val imageFile: ByteArray?
) : SelrofenSessionRequest(binaryData = imageFile)
