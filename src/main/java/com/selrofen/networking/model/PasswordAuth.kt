package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Credential pair from a password auth request: the authenticator plus its key recovery data, both
 * strings and both required.
 */
data class PasswordAuth(
    /**
     * Authenticator retrieved from a password auth request
     */
    @SerializedName("passAuthenticator")
    @Expose
    val authenticator: String,

    /**
     * Key recovery data for the password
     */
    @SerializedName("passwordKeyRecoveryData")
    @Expose
    val keyRecoveryData: String	,
)
