/*
 * Holds one page of directory matches, with the overall match count read from "total_results".
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DirectoryIndexResponse(
    @Expose
    @SerializedName("total_results")
    val totalUserCount: Int,

    @Expose
    @SerializedName("matches")
    val users: List<DirectoryUser> = emptyList())
