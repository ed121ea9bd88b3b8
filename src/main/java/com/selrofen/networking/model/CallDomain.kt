/*
 * Gson-serialized pairing of a required group ID, sent as groupId, with an optional domain.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class CallDomain(
    @Expose
    @SerializedName("groupId")
    val groupID: String,

    @Expose
    @SerializedName("domain")
    val domain: String? = null
)
