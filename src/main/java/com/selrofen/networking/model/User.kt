/*
 * User record: product code, username and its hash, public signing key, recovery data and optional
 * password authentication.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class User @JvmOverloads constructor(
    @SerializedName("product")
    @Expose
    val product: Int,
    @SerializedName("username")
    @Expose
    val username: String,
    @SerializedName("selrofenHash")
    @Expose
    val usernameHash: String,
    @SerializedName("pubSigningKey")
    @Expose
    val publicSigningKey: String,
    @SerializedName("recoveryData")
    @Expose
    val recoveryData: String,
    @SerializedName("passwordAuth")
    @Expose
    val passwordAuth: PasswordAuth? = null
)
