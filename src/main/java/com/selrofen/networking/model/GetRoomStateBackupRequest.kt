/*
 * Session request for one page of a paged room state backup.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * page defaults to null, so it can be omitted.
 */
class GetRoomStateBackupRequest(
    @Expose
    @SerializedName("page")
    val page: String? = null
): SelrofenSessionRequest()
