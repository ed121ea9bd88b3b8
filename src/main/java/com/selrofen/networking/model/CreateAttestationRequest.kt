/*
 * Carries a token to create an attestation, passing skipAttestation = true to
 * SelrofenSessionRequest.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CreateAttestationRequest(

        @Expose
        @SerializedName("token")
        val token: String
) : SelrofenSessionRequest(skipAttestation = true)
