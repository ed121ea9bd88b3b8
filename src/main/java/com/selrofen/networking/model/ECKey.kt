/*
 * Gson model of an EC key: eccid maps to the Long identifier, and eccpub and eccsig map to the
 * publicKey and signature strings.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ECKey(

        @SerializedName("eccid")
        @Expose
        val identifier: Long,

        @SerializedName("eccpub")
        @Expose
        val publicKey: String,

        @SerializedName("eccsig")
        @Expose
        val signature: String
)
