package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Sent under the JSON key "msgid"; the session fields come from SelrofenSessionRequest.
 */
data class DownloadMessageRequest(

        @SerializedName("msgid")
        @Expose
        val messageID: String

) : SelrofenSessionRequest()
