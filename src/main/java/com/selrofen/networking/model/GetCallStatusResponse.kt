/*
 * Gson-mapped response whose "meetings" array becomes a list of CallStatusDetails, defaulting to
 * empty.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetCallStatusResponse(
    @Expose
    @SerializedName("meetings")
    val meetings: List<CallStatusDetails> = emptyList()
) : SelrofenResponse()
