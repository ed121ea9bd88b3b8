/*
 * Request body that carries only an email for creating a pro network.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateProNetworkRequest(

        @SerializedName("email")
        @Expose
        val email: String

) : SelrofenRequest()
