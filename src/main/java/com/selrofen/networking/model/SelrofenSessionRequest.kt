package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Fields are serialized under the short wire names; sessionID defaults to -1 and the string fields
 * to empty, so unset values still serialize.
 */
open class SelrofenSessionRequest(
    @field:Expose
    @field:SerializedName("uname")
    var userID: String = "",
    @field:Expose
    @field:SerializedName("appid")
    var appID: String = "",
    @field:Expose
    @field:SerializedName("devid")
    var deviceID: String = "",
    @field:Expose
    @field:SerializedName("ctr")
    var sessionID: Long = -1,
    file: ByteArray? = null,
    useMultiPart: Boolean = false,
    /** Set on the request that creates the attestation, which cannot carry one yet. */
    val skipAttestation: Boolean = false,
    /** Set on a request that fetches stored key material (the attestation lookup). */
    val keyRequest: Boolean = false,
    /** Set on a message upload. */
    val isMessageRequest: Boolean = false,
    /** A backup file, sent as the request's file part. */
    backupFile: ByteArray? = null,
    /** Binary data such as a profile image, sent as the request's file part when present. */
    binaryData: ByteArray? = null
) : SelrofenRequest(file ?: backupFile ?: binaryData, useMultiPart)
