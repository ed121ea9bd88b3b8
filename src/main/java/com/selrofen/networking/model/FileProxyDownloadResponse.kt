package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The file proxy's answer to a download request: the URL the file can be fetched from.
 */
data class FileProxyDownloadResponse(
    @SerializedName("url")
    @Expose
    val url: String
)
