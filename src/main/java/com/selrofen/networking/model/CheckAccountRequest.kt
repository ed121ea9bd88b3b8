/*
 * Request body sending an email address for an account check.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CheckAccountRequest(@Expose @SerializedName("email") val email: String): SelrofenRequest()
