/*
 * Gson model of one directory entry, read from the JSON keys uname, username, full_name,
 * in_network, is_bot and network_id.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * JSON uname becomes idHash and username becomes alias; only fullName is declared nullable.
 */
data class DirectoryUser(
    @SerializedName("uname")
    @Expose
    val idHash: String,
    @SerializedName("username")
    @Expose
    val alias: String,
    @SerializedName("full_name")
    @Expose
    val fullName: String?,
    @SerializedName("in_network")
    @Expose
    val isInNetwork: Boolean,
    @SerializedName("is_bot")
    @Expose
    val isBot: Boolean,
    @SerializedName("network_id")
    @Expose
    val networkID: String
)
