/*
 * Holds the account creation body: a user and its initial device, with an optional transaction ID
 * and password challenge.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateAccountRequest @JvmOverloads constructor(

        @SerializedName("user")
        @Expose
        val user: User,

        @SerializedName("initialDevice")
        @Expose
        val device: Device,

        @SerializedName("transactionID")
        @Expose
        val transactionID: String? = null,

        @SerializedName("challenge")
        @Expose
        val passwordChallenge: String? = null

) : SelrofenRequest()
