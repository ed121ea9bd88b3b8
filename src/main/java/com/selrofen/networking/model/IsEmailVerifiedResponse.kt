package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * IsEmailVerifiedResponse
 *
 * This is the response of the isEmailVerifiedRequest
 */
class IsEmailVerifiedResponse(
    /**
     * Indicates whether the transactionId is completed or not.
     */
    @SerializedName("success")
    @Expose
    private val _mSuccess: Int = 0,

    /**
     * The invite code returned for the user
     */
    @SerializedName("inviteCode")
    @Expose
    val inviteCode: String? = null
) : SelrofenResponse() {
    /**
     * Only the wire value 1 counts as completed; 0, a missing field (default 0) or any other
     * number all read as false.
     */
    val success
        get() = _mSuccess == 1

}
