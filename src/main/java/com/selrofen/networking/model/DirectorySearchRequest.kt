package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Search request carrying only the term, sent as "term". It extends SelrofenSessionRequest rather
 * than SelrofenRequest.
 */
data class DirectorySearchRequest(
    @Expose
    @SerializedName("term")
    val searchTerm: String
) : SelrofenSessionRequest()
