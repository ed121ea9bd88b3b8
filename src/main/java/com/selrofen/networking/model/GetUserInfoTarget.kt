/*
 * Describes one user to look up, keyed by a user hash and an integer alias type, with integer
 * flags; the lookup flag defaults to 0 and the key map to a new GetUserInfoApps.
 */
package com.selrofen.networking.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The domain field has no default, so every caller must pass it, even as null.
 */
data class GetUserInfoTarget(
    @Expose
    @SerializedName("uname")
    val userIDHash: String,

    @Expose
    @SerializedName("type")
    val aliasType: Int,

    @Expose
    @SerializedName("skey")
    val needSigningKey: Int,

    @Expose
    @SerializedName("lookup")
    val isSearch: Int = 0,

    @Expose
    @SerializedName("key_map")
    val apps: GetUserInfoApps = GetUserInfoApps(),

    @Expose
    @SerializedName("domain")
    val domain: String?
)
