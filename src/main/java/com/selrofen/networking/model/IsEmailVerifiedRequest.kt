package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * isEmailVerifiedRequest
 *
 * This class defines the payload of the isEmailVerifiedRequest.
 */
data class IsEmailVerifiedRequest(
    /**
     * Transaction id of request to get the email verification
     */
    @SerializedName("transactionId")
    @Expose
    val transactionID: String,

    /**
     * Username of request to get the email verification
     */
    @SerializedName("username")
    @Expose
    val username: String
) : SelrofenRequest()
