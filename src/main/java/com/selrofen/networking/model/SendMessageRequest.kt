package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Flags itself as a message request to SelrofenSessionRequest; payload travels as a string.
 */
data class SendMessageRequest(
    @Expose
    @SerializedName("app_id")
    val appIDHash: String,

    @Expose
    @SerializedName("payload")
    val payload: String
) : SelrofenSessionRequest(isMessageRequest = true)
