/*
 * Session request that sends groupIds and groupDomains, the latter as CallDomain entries; both
 * lists are nullable and default to null.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetCallStatusRequest(

        @SerializedName("groupIds")
        @Expose
        val groupIds: List<String>? = null,

        @SerializedName("groupDomains")
        @Expose
        val domains: List<CallDomain>? = null

): SelrofenSessionRequest()
