/*
 * Gson model for the reply to provisioning an SSO user, which turns the numeric emailSent flag
 * into a Boolean.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProvisionSSOUserResponse(
        @Expose @SerializedName("username") val username: String = "",
        @Expose @SerializedName("transaction_id") val transactionID: String? = null,
        @Expose @SerializedName("recoveryData") val recoveryData: String? = null,
        @Expose @SerializedName("emailSent") private val _mEmailSent: Int = 0,
        @Expose @SerializedName("showMasterRecoveryKey") val showMasterRecoveryKey: Boolean = true
) : SelrofenResponse() {
    val emailSent: Boolean
        get() {
            // Only exactly 1 counts as sent, so 0, 2 or -1 all give false.
            return _mEmailSent == 1
        }
}
