package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * allowEmptyConfig is not annotated, so only its 1/0 mirror below is exposed.
 */
data class GetNetworkConfigRequest(
    val allowEmptyConfig: Boolean? = null
) : SelrofenSessionRequest() {

    // Serialized as 1 or 0 in place of the boolean
    @Expose
    @SerializedName("allow_empty_config")
    val _mAllowEmptyConfig = allowEmptyConfig?.let { if (it) 1 else 0 }

}
