package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Device ID connection
 */
data class DeviceIDConnection(
    @Expose
    @SerializedName("eid2")
    val encryptedID: String,

    @Expose
    @SerializedName("type")
    val _type: String,

    @Expose
    @SerializedName("active")
    val _active: String) {

    // Type is sent as a string and parsed to an Int
    val type: Int
        get() { return _type.toInt() }

    // Active when the value is 1
    val isActive: Boolean
        get() { return _active.toInt() == 1 }
}
