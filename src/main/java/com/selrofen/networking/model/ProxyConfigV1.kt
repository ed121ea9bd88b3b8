/*
 * Gson model for a proxy configuration, with a derived proxyConfig string held beside the parsed
 * fields.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ProxyConfigV1(
    @Expose @SerializedName("customerId") val customerId: String? = "",
    @Expose @SerializedName("bucketName") val bucketName: String? = "",
    @Expose @SerializedName("bucketRegion") val bucketRegion: String? = "",
    @Expose @SerializedName("accessKeyId") val accessKeyId: String? = "",
    @Expose @SerializedName("secretAccessKey") val secretAccessKey: String? = "",
    @Expose @SerializedName("objectName") val objectName: String? = "",
    @Expose @SerializedName("groupKey") val groupKey: String? = "",
    @Expose @SerializedName("bootstrapMethod") val bootstrapMethod: Int?
) {

    /**
     * proxyConfig sits outside the constructor, so equals, toString and copy ignore it, and copy()
     * resets it to empty.
     */
    var proxyConfig: String = ""
        /**
         * Only code in this module can assign it.
         */
        internal set
}
