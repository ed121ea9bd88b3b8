/*
 * Holds the fields sent to the server to create a device, each renamed on the wire by its
 * @SerializedName key, so publicSigningKey is written as "pubSigningKey". @JvmOverloads lets Java
 * callers leave out the trailing platform and type, which then take the companion constants.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Model which represents information to create device on the server.
 */
data class Device @JvmOverloads constructor(

    @Expose
    @SerializedName("srvCommID")
    val serverCommID: String,

    @Expose
    @SerializedName("msgProtoID")
    val messageProtoID: String,

    @Expose
    @SerializedName("appID")
    val appID: String,

    @Expose
    @SerializedName("pubSigningKey")
    val publicSigningKey: String,

    @Expose
    @SerializedName("signature")
    val signature: String,

    @Expose
    @SerializedName("refreshKey")
    val refreshKey: String,

    @Expose
    @SerializedName("initialFallbackKey")
    val initialFallbackKey: ECKey,

    @Expose
    @SerializedName("privateDescription")
    val deviceDescription: String,

    @Expose
    @SerializedName("descriptionIdentifier")
    val deviceDescriptionHash: String,

    @Expose
    @SerializedName("platform")
    val platform: Int = PLATFORM,

    @Expose
    @SerializedName("type")
    val type: String = TYPE) {

    /**
     * Defaults for platform and type, so any instance built without them reports 1 and "Android".
     */
    companion object {
        const val PLATFORM = 1
        const val TYPE = "Android"
    }
}
