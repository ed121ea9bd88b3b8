package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Register Chime Profile response
 */
class RegisterChimeProfileResponse(
        @Expose @SerializedName("handoffToken") val handoffToken: String
) : SelrofenResponse() {

}
