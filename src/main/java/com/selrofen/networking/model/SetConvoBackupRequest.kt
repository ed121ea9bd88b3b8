/*
 * Session request that stores a conversation backup. Hash and version are JSON fields, and the
 * file bytes are passed to SelrofenSessionRequest.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SetConvoBackupRequest(
    @Expose
    @SerializedName("hash")
    val hash: String,

    @Expose
    @SerializedName("ver")
    val version: Long,

    backupFile: ByteArray
) : SelrofenSessionRequest(backupFile = backupFile)
