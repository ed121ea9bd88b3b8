package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Request body for one page of the directory index. Fields go out as "page", "size" and "ctr";
 * other fields come from SelrofenRequest.
 */
data class DirectoryIndexRequest(
    @Expose
    @SerializedName("page")
    val pageNumber: Int,

    @Expose
    @SerializedName("size")
    val pageSize: Int,

    @Expose
    @SerializedName("ctr")
    val ctr: Long) : SelrofenRequest()
