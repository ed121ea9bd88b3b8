/*
 * Session request for an upload; vGroupID is sent as vGroupId and defaults to null.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FileProxyUploadRequest(
        @SerializedName("vGroupId")
        @Expose
        val vGroupID: String? = null
) : SelrofenSessionRequest()
