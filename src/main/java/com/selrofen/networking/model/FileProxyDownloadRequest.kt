/*
 * Session request for a file from the proxy; guid is sent under fileId, and domain may be null.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FileProxyDownloadRequest(
    @Expose
    @SerializedName(value = "fileId")
    val guid: String,

    @Expose
    @SerializedName(value = "domain")
    val domain: String?
) : SelrofenSessionRequest()
