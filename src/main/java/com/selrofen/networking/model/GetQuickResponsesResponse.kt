/*
 * Response carrying a list of quick response strings and a modification time.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * lastModified is read from the JSON key groupLastModified, and neither field has a default.
 */
data class GetQuickResponsesResponse(

    @Expose
    @SerializedName("quickResponses")
    val quickResponses: List<String>,

    @Expose
    @SerializedName("groupLastModified")
    val lastModified: Long
) : SelrofenResponse()
