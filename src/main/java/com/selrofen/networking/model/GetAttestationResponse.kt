/*
 * Response carrying the user's uname hash and an attestation string, which is nullable with a null
 * default.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class GetAttestationResponse(

        @SerializedName("uname")
        @Expose
        val userIDHash: String,

        @SerializedName(value = "attestation")
        @Expose
        val attestation: String? = null

) : SelrofenResponse()
