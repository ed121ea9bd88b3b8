/*
 * Session request confirming an ID connection by sending its hash with the confirmation code.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * xidHash goes out under xid and confirmationCode under regcode.
 */
data class ConfirmIDConnectionRequest(@Expose @SerializedName("xid") val xidHash: String,
                                      @Expose @SerializedName("regcode") val confirmationCode: String): SelrofenSessionRequest()
