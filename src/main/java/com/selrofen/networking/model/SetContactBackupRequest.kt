/*
 * Session request that stores a contact backup. Hash, version and count go out as JSON fields,
 * while the file bytes go to SelrofenSessionRequest.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SetContactBackupRequest(
    @Expose
    @SerializedName("hash")
    val hash: String,

    @Expose
    @SerializedName("ver")
    val version: Long,

    @Expose
    @SerializedName("num")
    val outOfNetworkCount: Int,

    backupFile: ByteArray
) : SelrofenSessionRequest(backupFile = backupFile)
