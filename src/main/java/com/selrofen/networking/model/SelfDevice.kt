/*
 * Gson-mapped record of the user's own device, returned as a SelrofenResponse. The getters turn
 * the integer suspend and sync flags into booleans.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both timestamps default to -1 when they are not supplied.
 */
data class SelfDevice(
    @Expose
    @SerializedName("uname")
    val userIDHash: String,

    @Expose
    @SerializedName("appid")
    val appID: String,

    @Expose
    @SerializedName("devid2")
    val deviceID: String,

    @Expose
    @SerializedName("type")
    val platform: String,

    @Expose
    @SerializedName("descr")
    val description: String? = null,

    @Expose
    @SerializedName("descr_s")
    val descriptionSecure: String? = null,

    @Expose
    @SerializedName("contacts_ts")
    val contactBackupTimestamp: Long = -1L,

    @Expose
    @SerializedName("lastl")
    val lastLoginTime: Long = -1L,

    @Expose
    @SerializedName("eid")
    val externalIDConnections: List<DeviceIDConnection> = listOf(),

    @Expose
    @SerializedName("suspend")
    val _suspended: Int = -1,

    @Expose
    @SerializedName("sync")
    val _syncEnabled: Int = -1
) : SelrofenResponse() {
    /**
     * True only for 1, so the default -1, 0 or any other value reads as false.
     */
    val isSuspended: Boolean get() = _suspended == 1
    /**
     * Follows the same rule: only 1 means sync is on.
     */
    val isSyncEnabled: Boolean get() = _syncEnabled == 1
}
