/*
 * Gson model holding the guid and nullable domain returned for an upload; unlike the other
 * responses, it does not extend SelrofenResponse.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class FileProxyUploadResponse(
    @SerializedName("guid")
    @Expose
    val guid: String,

    @SerializedName("domain")
    @Expose
    val domain: String?
)
