/*
 * Per-email outcome of a pro-user invite, mapped by Gson: JSON success becomes invited and
 * alreadyExists becomes existingUser.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InvitedUser(
    @SerializedName("email")
    @Expose
    val email: String,
    @SerializedName("success")
    @Expose
    val invited: Boolean,
    @SerializedName("alreadyExists")
    @Expose
    val existingUser: Boolean
)
